/*
 * Shows a scanned text result: start() puts the string into an intent extra keyed by
 * Intent.EXTRA_RETURN_RESULT, then onCreate inflates the layout and init() copies that extra into
 * the result TextView.
 */
package com.zallevan.visitorwebapp.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.base.BaseActivity

/**
 * Description: 扫描文本结果
 */
class CaptureTextResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture_text)
        // Must run after setContentView, because init() looks up the TextView in the inflated
        // layout.
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.resultTv).text = intent.getStringExtra(Intent.EXTRA_RETURN_RESULT)
    }

    companion object {
        fun start(activity: Activity, result: String?) {
            activity.startActivity(
                Intent(activity, CaptureTextResultActivity::class.java).putExtra(Intent.EXTRA_RETURN_RESULT, result)
            )
        }
    }
}
