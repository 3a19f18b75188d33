/*
 * Robolectric tests of the log-in screen against a real HTTP server on loopback. Each test starts
 * VisitorServer on a free port and points StatusModel at it, so CommService sends a real request
 * on an io thread. The reply is posted to the main looper, which waitFor idles until the expected
 * state appears. The tests cover enabling the button, storing the session and remembered fields,
 * the failure toast, prefilled fields and the long-press route to the settings screen.
 */
package com.zallevan.visitorwebapp

import android.os.Looper
import android.view.View
import com.sun.net.httpserver.HttpServer
import com.zallevan.visitorwebapp.ui.ConfigActivity
import com.zallevan.visitorwebapp.ui.LoginActivity
import com.zallevan.visitorwebapp.ui.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; the server reads its accounts file relative to
        // the working directory.
        server = VisitorServer.start(0)
        // No trailing slash, since CommService appends /oauth/token to this address.
        StatusModel.instance.saveServerUrl("http://localhost:" + server.address.port)
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun logIn(account: String, password: String, remember: Boolean = true): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.accountEt.setText(account)
        login.passwordEt.setText(password)
        login.rememberMeCb.isChecked = remember
        login.loginBtn.performClick()
        // The reply arrives asynchronously, so right after the click the button is still disabled.
        assertFalse(login.loginBtn.isEnabled)
        return login
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // Sleeping lets the io thread progress, and idling runs the callbacks that observeOn
            // posted to the main thread.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails the test if the condition did not hold within ten seconds.
        assertTrue(done())
    }

    @Test
    fun loginButtonNeedsBothFields() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFalse(login.loginBtn.isEnabled)
        login.accountEt.setText("admin")
        // A whitespace-only password counts as empty.
        login.passwordEt.setText("  ")
        assertFalse(login.loginBtn.isEnabled)
        login.passwordEt.setText("x")
        assertTrue(login.loginBtn.isEnabled)
    }

    @Test
    fun rightPasswordStoresSessionAndOpensMain() {
        val login = logIn("admin", "admin123")
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val status = StatusModel.instance
        assertTrue(status.hasLogin())
        // The type comes from the server's token_type.
        assertEquals("bearer", status.tokenType)
        assertEquals("admin", status.lastAccount)
        assertEquals("admin123", status.lastPasswd)
        assertTrue(status.isRememberMe)
    }

    @Test
    fun passwordIsNotKeptWithoutRememberMe() {
        // Seeding an old password shows that it is overwritten with an empty string, not just left
        // unsaved.
        StatusModel.instance.saveLastPasswd("old")
        val login = logIn("admin", "admin123", false)
        waitFor { login.isFinishing }
        assertEquals("", StatusModel.instance.lastPasswd)
        assertFalse(StatusModel.instance.isRememberMe)
    }

    @Test
    fun wrongPasswordToastsAndGivesButtonBack() {
        val login = logIn("admin", "wrong")
        waitFor { login.loginBtn.isEnabled }
        // The text is the server's error_description, carried to onFailed as the IOException
        // message.
        assertEquals("Bad credentials", ShadowToast.getTextOfLatestToast())
        assertEquals("Log in", login.loginBtn.text.toString())
        assertEquals(View.GONE, login.loginPb.visibility)
        assertFalse(StatusModel.instance.hasLogin())
    }

    @Test
    fun rememberedAccountIsFilledIn() {
        StatusModel.instance.saveRememberMe(true)
        StatusModel.instance.saveLastAccount("admin")
        StatusModel.instance.saveLastPasswd("admin123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("admin", login.accountEt.text.toString())
        assertEquals("admin123", login.passwordEt.text.toString())
        assertTrue(login.rememberMeCb.isChecked)
        assertTrue(login.loginBtn.isEnabled)
    }

    @Test
    fun thirdLongPressOnLogoOpensConfig() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.loginIv.performLongClick()
        login.loginIv.performLongClick()
        // The first two long presses start nothing; the third opens the settings screen.
        assertNull(shadowOf(login).nextStartedActivity)
        login.loginIv.performLongClick()
        assertEquals(ConfigActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
