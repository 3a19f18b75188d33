/*
 * Shows the logged-in web app in a WebView supplied by the BaseWebActivity base class. It builds
 * the start URL from the site address in StatusModel, appending the token, the token type and a
 * URL-encoded redirect address. The home button reloads that URL. Logout asks for confirmation,
 * clears the stored token and returns to LoginActivity. Back first steps through web history, then
 * needs a second press within two seconds to exit.
 */
package com.zallevan.visitorwebapp.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ProgressBar
import com.tencent.smtt.sdk.WebView
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel
import com.zallevan.visitorwebapp.util.Util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_main.*
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class MainActivity : BaseWebActivity() {

    /**
     * This flag is set by a back press when there is no web history, and a 2000 ms timer clears
     * it. Only a second press inside that window reaches super.onKeyDown and its default back
     * handling.
     */
    var pressBackRecently = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initWebView()
        loadMainUrl()
        initTitleView()
    }

    private fun initTitleView() {
        logoutBtn.setOnClickListener {
            alertLogoOff()
        }
        homeIbtn.setOnClickListener {
            loadMainUrl()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键退出应用程序
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            if (!pressBackRecently) {
                Util.sendToast(this, R.string.press_back_again_exit)
                pressBackRecently = true
                // The timer emits once off the main thread, and observeOn moves the reset onto the
                // main thread, where onKeyDown reads the flag.
                Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { pressBackRecently = false }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun alertLogoOff() {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.log_off_title)
            .setMessage(R.string.log_off_message)
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                logoff()
            }
            .setNegativeButton(R.string.btn_cancel, null)
        builder.show()
    }

    private fun logoff() {
        // Emptying the token and token type means the next login must store fresh ones before this
        // screen loads again.
        StatusModel.instance.saveToken("")
        StatusModel.instance.saveTokenType("")
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun loadMainUrl() {
        val rawUrl = StatusModel.instance.getVisitorWebSite()
        val url = StringBuffer(rawUrl)
        // A site address without "?" gets "?token=…", and one that already has a query gets
        // "&token=…". Only the redirect value is URL-encoded; the token and the type are appended
        // as they are.
        if (rawUrl.contains("?")) {
            url.append("&")
        } else {
            url.append("?")
        }
        url.append("token=").append(StatusModel.instance.getToken())
        url.append("&tokenType=").append(StatusModel.instance.getTokenType())
        url.append("&redirect=").append(URLEncoder.encode(StatusModel.instance.getRedirectUrl(), "UTF-8"))
        // The log line holds only the raw site address, not the full URL with the token appended.
        Util.print("加载页面地址：$rawUrl")
        loadUrl(url.toString())
    }

    /**
     * These overrides hand the layout's progress bar and web view to BaseWebActivity.
     */
    override fun getProgressBar(): ProgressBar {
        return progressBar
    }

    override fun getWebView(): WebView {
        return webView
    }
}
