/*
 * Robolectric tests of the web screens built on BaseWebActivity. They cover the pages loaded, the
 * progress bar, the home button, log-off, Back handling, link interception, page alerts, file
 * inputs, downloads and certificate errors. main stores a token and token type before building
 * MainActivity, because the first page address is built from them during setup. system unwraps the
 * page view to the platform WebView so its shadow can report loads and Back calls. started pops
 * the next started intent. clickDialog presses a button on the newest AlertDialog, then idles the
 * main looper so the button's handler runs.
 */
package com.zallevan.visitorwebapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.wildma.pictureselector.PictureSelectActivity
import com.zallevan.visitorwebapp.ui.BaseWebActivity
import com.zallevan.visitorwebapp.ui.FindPasswordActivity
import com.zallevan.visitorwebapp.ui.LoginActivity
import com.zallevan.visitorwebapp.ui.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {

    private val status = StatusModel.instance

    @After
    fun resetRx() {
        // RxJavaPlugins is global, so the computation-scheduler hook set by the Back test must not
        // outlive that test.
        RxJavaPlugins.reset()
    }

    private fun main(): MainActivity {
        status.saveToken("tok")
        status.saveTokenType("bearer")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun system(activity: BaseWebActivity) = shadowOf(activity.mWebView!!.view as android.webkit.WebView)

    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private fun clickDialog(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun findPasswordButtonOpensFindPasswordPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.findPwBtn).performClick()
        val intent = started(login)!!
        assertEquals(FindPasswordActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(FindPasswordActivity::class.java, intent).setup().get()
        // No server is saved, so this is the default server with the find-password path.
        assertEquals("http://localhost:8080/app/user/findPassword", system(screen).lastLoadedUrl)
    }

    @Test
    fun mainPageLoadsWithSessionShowsProgressAndReloadsFromHome() {
        val main = main()
        // The redirect value is the home address percent-encoded, each : as %3A and each / as %2F,
        // so it stays one query parameter.
        val url = "http://localhost:8080/app/index?token=tok&tokenType=bearer" +
                "&redirect=http%3A%2F%2Flocalhost%3A8080%2Fapp%2Fhome"
        assertEquals(url, system(main).lastLoadedUrl)
        // Below 100 the bar is visible and shows the value; at 100 it is hidden.
        main.webView.webChromeClient.onProgressChanged(main.webView, 40)
        assertEquals(View.VISIBLE, main.progressBar.visibility)
        assertEquals(40, main.progressBar.progress)
        main.webView.webChromeClient.onProgressChanged(main.webView, 100)
        assertEquals(View.GONE, main.progressBar.visibility)
        // Loading another page first makes the home button's reload observable.
        main.webView.loadUrl("http://localhost:8080/app/other")
        main.homeIbtn.performClick()
        assertEquals(url, system(main).lastLoadedUrl)
    }

    @Test
    fun logOffAsksThenClearsSessionOnOk() {
        val main = main()
        main.logoutBtn.performClick()
        // Cancel leaves the token in place.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(status.hasLogin())
        main.logoutBtn.performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("", status.token)
        assertEquals("", status.tokenType)
        // OK clears both values to empty strings, opens the log-in screen and finishes the screen.
        assertEquals(LoginActivity::class.java.name, started(main)!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun backGoesBackInPageElseSecondPressWithinTwoSecondsLeaves() {
        val timer = TestScheduler()
        // The hook is installed before main builds the screen, so the two-second exit window runs
        // on virtual time that advanceTimeBy controls.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        val main = main()
        val back = {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        system(main).setCanGoBack(true)
        // When the page has history, Back navigates the page instead of counting toward exit.
        back()
        assertEquals(1, system(main).goBackInvocations)
        system(main).setCanGoBack(false)
        back()
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast())
        // After two seconds the window has closed, so the next Back counts as a first press again
        // and only shows the toast.
        timer.advanceTimeBy(2, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        back()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // A second press inside the window finishes the screen.
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun pageLinksOpenLoginAndSystemAppsAndLeaveOthersToThePage() {
        val main = main()
        val client = main.webView.webViewClient
        // A page link to the log-in path is taken over and opens LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "http://localhost:8080/app/user/login?from=page"))
        val login = started(main)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.flags)
        // tel: goes to the dialer and smsto: and mailto: go to SENDTO, each with the link
        // unchanged as data.
        for ((url, action) in listOf("tel:10086" to Intent.ACTION_DIAL, "smsto:10086" to Intent.ACTION_SENDTO,
                "mailto:desk@example.com" to Intent.ACTION_SENDTO)) {
            assertTrue(client.shouldOverrideUrlLoading(main.webView, url))
            val intent = started(main)!!
            assertEquals(action, intent.action)
            assertEquals(url, intent.dataString)
        }
        // Another http link on the server returns false, so the page loads it itself and nothing
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, "http://localhost:8080/app/visits"))
        assertNull(started(main))
    }

    @Test
    fun pageAlertShowsMessageOkConfirmsAndDismissCancels() {
        val main = main()
        var confirmed = false
        var cancelled = 0
        val result = object : JsResult {
            override fun cancel() { cancelled++ }
            override fun confirm() { confirmed = true }
        }
        assertTrue(main.webView.webChromeClient.onJsAlert(main.webView, "http://localhost:8080/app", "Visitor arrived", result))
        assertEquals("Visitor arrived", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The neutral button confirms the alert.
        clickDialog(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(confirmed)
        main.webView.webChromeClient.onJsAlert(main.webView, "http://localhost:8080/app", "Again", result)
        // Dismissing the dialog without pressing a button cancels the alert instead.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, cancelled)
        main.finish()
        // Once the screen is finishing, an alert is cancelled at once, which raises the count to
        // 2.
        main.webView.webChromeClient.onJsAlert(main.webView, "http://localhost:8080/app", "Late", result)
        assertEquals(2, cancelled)
    }

    @Test
    fun fileInputUsesPictureSelectorForImagesAndChooserOtherwise() {
        val main = main()
        var picked: Array<Uri>? = null
        // Only the accept types vary between calls; the other parameters are fixed.
        val choose = { type: String ->
            main.webView.webChromeClient.onShowFileChooser(main.webView, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf(type)
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = null
            })
            shadowOf(main).nextStartedActivityForResult
        }
        val forPicture = choose("image/*")
        assertEquals(PictureSelectActivity::class.java.name, forPicture.intent.component!!.className)
        // Image inputs go to the picture selector with request code 21, whose reply carries the
        // file path under image_Path.
        assertEquals(21, forPicture.requestCode)
        shadowOf(main).receiveResult(forPicture.intent, Activity.RESULT_OK, Intent().putExtra("image_Path", "/cache/p.jpg"))
        assertArrayEquals(arrayOf(Uri.fromFile(File("/cache/p.jpg"))), picked)

        val forFile = choose(".pdf")
        // Other types open a system chooser with request code FILECHOOSER_RESULTCODE; a returned
        // data Uri is passed on unchanged.
        assertEquals(Intent.ACTION_CHOOSER, forFile.intent.action)
        assertEquals(BaseWebActivity.FILECHOOSER_RESULTCODE, forFile.requestCode)
        val file = Uri.parse("content://files/1")
        shadowOf(main).receiveResult(forFile.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)

        val forCamera = choose(".pdf")
        // A file is written at mCameraFilePath first, so that an OK result without data yields
        // that file's Uri.
        val photo = File(main.mCameraFilePath!!).apply { parentFile!!.mkdirs(); writeText("jpg") }
        shadowOf(main).receiveResult(forCamera.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.fromFile(photo)), picked)

        shadowOf(main).receiveResult(choose(".pdf").intent, Activity.RESULT_CANCELED, null)
        // A cancelled choice still calls back, with null, and replaces the earlier pick.
        assertNull(picked)
    }

    @Test
    fun downloadLinkGoesToSystemViewer() {
        val main = main()
        // The platform view's download listener hands the link to a VIEW intent.
        system(main).downloadListener.onDownloadStart("http://localhost:8080/files/a.pdf", "agent", "attachment", "application/pdf", 10)
        val intent = started(main)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://localhost:8080/files/a.pdf", intent.dataString)
    }

    @Test
    fun badCertificateCancelsTheLoad() {
        val main = main()
        var cancelled = false
        val handler = object : SslErrorHandler {
            override fun proceed() {}
            override fun cancel() { cancelled = true }
        }
        // A certificate error is answered with cancel rather than proceed.
        main.webView.webViewClient.onReceivedSslError(main.webView, handler, null)
        assertTrue(cancelled)
    }
}
