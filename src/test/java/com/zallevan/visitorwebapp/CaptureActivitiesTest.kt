/*
 * Robolectric tests of the scan-result screens. A bare caller activity starts each screen through
 * its static start method. open then builds the started screen from the intent that the caller's
 * shadow recorded. The web test shows the stored token added to scanned addresses on the saved
 * server's host, whatever the port, and left off for other hosts.
 */
package com.zallevan.visitorwebapp

import android.app.Activity
import com.zallevan.visitorwebapp.ui.CaptureTextResultActivity
import com.zallevan.visitorwebapp.ui.CaptureWebActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CaptureActivitiesTest {

    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <T : Activity> open(type: Class<T>): ActivityController<T> {
        return Robolectric.buildActivity(type, shadowOf(caller).nextStartedActivity).setup()
    }

    private fun loadedUrl(url: String): String {
        CaptureWebActivity.start(caller, url)
        // The layout's web view is unwrapped to the platform WebView so that its shadow can report
        // the last loaded URL.
        val view = open(CaptureWebActivity::class.java).get().webView.view as android.webkit.WebView
        return shadowOf(view).lastLoadedUrl
    }

    @Test
    fun scannedAddressLoadsWithToken() {
        StatusModel.instance.saveToken("tok")
        assertEquals("http://localhost:8080/visit?a=1&token=tok", loadedUrl("http://localhost:8080/visit?a=1"))
        // If the address has no query, the token starts one with ?; if it has one, the token is
        // joined with &.
        assertEquals("http://localhost/visit?token=tok", loadedUrl("http://localhost/visit"))
        assertEquals("http://other.example/visit", loadedUrl("http://other.example/visit"))
    }

    @Test
    fun scannedTextIsShown() {
        CaptureTextResultActivity.start(caller, "scanned text")
        val screen = open(CaptureTextResultActivity::class.java).get()
        assertEquals("scanned text", screen.findViewById<android.widget.TextView>(R.id.resultTv).text.toString())
    }
}
