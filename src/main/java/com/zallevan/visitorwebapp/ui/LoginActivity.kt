/*
 * Runs the login screen: it prefills the account and password from StatusModel when remember-me
 * was saved, and enables the login button only while both fields hold non-blank text. Tapping
 * login sends the credentials through CommService.login. On success it saves the remember-me flag,
 * the account, the password (only if remembered), the token and the token type, then opens
 * MainActivity. On failure it shows the message and restores the button. Three long presses on the
 * logo open the config screen.
 */
package com.zallevan.visitorwebapp.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zallevan.visitorwebapp.CommService
import com.zallevan.visitorwebapp.LoginResult
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel
import com.zallevan.visitorwebapp.base.BaseActivity
import com.zallevan.visitorwebapp.util.StringUtil
import com.zallevan.visitorwebapp.util.Util
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Created in onCreate before init wires the login button, so clicks always find it set.
    var service: CommService? = null
    // One watcher is shared by both fields, so an edit in either one re-checks whether login is
    // allowed.
    var textListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkLoginText()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    // Counts long presses on the logo and is reset to 0 once the config screen opens.
    var configClickTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        service = CommService(this)
        init()
    }

    private fun init() {
        // Listeners are attached before the remembered values are filled in, so those setText
        // calls also run checkLoginText and enable the button when both values are non-blank.
        accountEt.addTextChangedListener(textListener)
        passwordEt.addTextChangedListener(textListener)
        val remembered = StatusModel.instance.isRememberMe
        if (remembered) {
            accountEt?.setText(StatusModel.instance.lastAccount)
            passwordEt?.setText(StatusModel.instance.lastPasswd)
        }
        rememberMeCb?.isChecked = remembered

        findPwBtn.setOnClickListener {
            startActivity(Intent(this, FindPasswordActivity::class.java))
        }
        loginBtn.setOnClickListener {
            val account = accountEt?.text.toString()
            val passwd = passwordEt?.text.toString()
            // The spinner is shown and the button is disabled and blanked so a second tap cannot
            // start another login; onFailed undoes all three.
            loginPb.visibility = View.VISIBLE
            loginBtn.isEnabled = false
            loginBtn.text = null
            service?.login(account, passwd, object : CommService.LoginCallBack {
                override fun onSuccess(result: LoginResult?) {
                    if (result == null) {
                        return
                    }
                    val statusModel = StatusModel.instance
                    statusModel.saveRememberMe(rememberMeCb.isChecked)
                    statusModel.saveLastAccount(account)
                    // The password is kept only when remember-me is checked; otherwise any stored
                    // password is overwritten with an empty string.
                    statusModel.saveLastPasswd(if (rememberMeCb.isChecked) passwd else "")
                    statusModel.saveToken(result.access_token)
                    statusModel.saveTokenType(result.token_type)
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    // Finishing takes the login screen off the back stack, so Back in MainActivity
                    // does not return here.
                    finish()
                }

                override fun onFailed(failure: String?) {
                    Util.sendToast(this@LoginActivity, failure)
                    loginPb.visibility = View.GONE
                    loginBtn.isEnabled = true
                    loginBtn.text = getString(R.string.login_btn)
                }

            })
        }

        mainLy.setOnClickListener {
            Util.hideKeyboard(this)
        }

        // Hidden entry to the config screen: long-press the logo three times
        loginIv.setOnLongClickListener {
            // Worked example: the first two long presses raise the count to 1 and then 2; the
            // third sees 2, opens ConfigActivity and resets the count to 0.
            if (configClickTimes >= 2) {
                startActivity(Intent(this, ConfigActivity::class.java))
                configClickTimes = 0
            } else {
                configClickTimes++
            }
            true
        }
    }

    private fun checkLoginText() {
        val account = accountEt?.text.toString()
        val password = passwordEt?.text.toString()
        // Both the account and the password must pass StringUtil.isNotBlank for login to be
        // enabled.
        loginBtn?.isEnabled = StringUtil.isNotBlank(account) && StringUtil.isNotBlank(password)
    }


}
