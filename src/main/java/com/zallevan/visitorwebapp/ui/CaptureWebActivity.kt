/*
 * Opens a scanned address in a web view: start() passes the URL through addToken into an intent
 * extra, and onCreate inflates the layout, sets up the web view and loads that extra. The two
 * getters give the base class the progress bar and web view from this layout.
 */
package com.zallevan.visitorwebapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar

import com.tencent.smtt.sdk.WebView
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel

/**
 * Description: 扫描地址结果
 */
class CaptureWebActivity : BaseWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initWebView()
        loadUrl(intent.getStringExtra(EXT_WEB_APP_URL))
    }

    override fun getProgressBar(): ProgressBar {
        return findViewById(R.id.progressBar)
    }

    override fun getWebView(): WebView {
        return findViewById(R.id.webView)
    }

    companion object {
        var EXT_WEB_APP_URL = "EXT_WEB_APP_URL"
        fun start(context: Context, url: String?) {
            val intent = Intent(context, CaptureWebActivity::class.java)
            intent.putExtra(EXT_WEB_APP_URL, addToken(url))
            context.startActivity(intent)
        }

        // Appends the current token as a query parameter, only for the configured server's host
        private fun addToken(result: String?): String? {
            if (result == null) return null
            if (Uri.parse(result).host != Uri.parse(StatusModel.getInstance().server).host) return result
            val token = StatusModel.getInstance().token
            // Picks the separator: a.com/p?x=1 becomes a.com/p?x=1&token=T, while a.com/p becomes
            // a.com/p?token=T.
            return if (result.contains("?")) "$result&token=$token" else "$result?token=$token"
        }
    }
}
