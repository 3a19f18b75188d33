package com.zallevan.visitorwebapp.ui

import android.app.Activity
import android.content.Intent

import com.zallevan.visitorwebapp.base.BaseActivity

/**
 * Description: 扫描文本结果
 */
class CaptureTextResultActivity : BaseActivity() {
    override fun init() {
    }

    companion object {
        fun start(activity: Activity, result: String?) {
            activity.startActivity(
                Intent(activity, CaptureTextResultActivity::class.java).putExtra(Intent.EXTRA_RETURN_RESULT, result)
            )
        }
    }
}
