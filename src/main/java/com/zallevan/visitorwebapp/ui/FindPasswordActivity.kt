/*
 * Shows the password-recovery web page in a BaseWebActivity without a progress bar. onCreate must
 * inflate the layout before initWebView, since getWebView looks up R.id.webView, and only then
 * loads the address read from StatusModel.
 */
package com.zallevan.visitorwebapp.ui

import android.os.Bundle
import android.widget.ProgressBar
import com.tencent.smtt.sdk.WebView
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel
import com.zallevan.visitorwebapp.util.Util

class FindPasswordActivity : BaseWebActivity() {

    override fun getWebView(): WebView {
        return findViewById(R.id.webView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        initWebView()
        loadPwUrl()
    }

    private fun loadPwUrl() {
        val pwUrl = StatusModel.getInstance().visitorPasswdWebSite
        Util.print("加载找回密码页面地址：$pwUrl")
        loadUrl(pwUrl)
    }

    override fun getProgressBar(): ProgressBar? {
        // Returning null makes the base class skip all progress updates.
        return null
    }

}
