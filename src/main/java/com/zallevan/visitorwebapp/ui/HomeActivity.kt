/*
 * Routes app launch to MainActivity when StatusModel reports a login, otherwise to LoginActivity,
 * then finishes itself.
 */
package com.zallevan.visitorwebapp.ui

import android.content.Intent
import android.os.Bundle
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel
import com.zallevan.visitorwebapp.base.BaseActivity

class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        startNextActivity()
    }

    private fun startNextActivity() {
        if (StatusModel.getInstance().hasLogin()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        // Finishing after starting the next screen removes this one from the back stack, so back
        // doesn't return here.
        finish()
    }
}
