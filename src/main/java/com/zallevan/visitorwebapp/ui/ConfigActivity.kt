/*
 * Lets the user edit and save the server address used by the app. The field is prefilled from
 * StatusModel, and a text watcher enables the save button only while StringUtil.isNotBlank accepts
 * the text. Saving writes the value back through StatusModel, shows a toast and closes the screen,
 * and tapping the background hides the keyboard.
 */
package com.zallevan.visitorwebapp.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.StatusModel
import com.zallevan.visitorwebapp.base.BaseActivity
import com.zallevan.visitorwebapp.util.StringUtil
import com.zallevan.visitorwebapp.util.Util

class ConfigActivity : BaseActivity() {

    /**
     * Only afterTextChanged acts, re-running checkConfigText after every edit.
     */
    var textListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkConfigText()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        init()
        showVersion()
    }

    private fun showVersion() {
        this.findViewById<TextView>(R.id.versionTv).text = Util.getVersionInfo(this)
    }

    private fun init() {
        // The watcher is attached before setText, so prefilling fires checkConfigText and sets the
        // button's initial enabled state.
        this.findViewById<EditText>(R.id.authEt).addTextChangedListener(textListener)
        this.findViewById<EditText>(R.id.authEt)?.setText(StatusModel.getInstance().server)
        this.findViewById<Button>(R.id.saveBtn).setOnClickListener{
            // The text is read again at click time, so what gets saved is the field's current
            // content.
            val webServer = this.findViewById<EditText>(R.id.authEt)?.text.toString()
            StatusModel.getInstance().saveServerUrl(webServer)
            Util.sendToast(this, R.string.save_success)
            finish()
        }
        this.findViewById<ConstraintLayout>(R.id.mainLy).setOnClickListener{
            Util.hideKeyboard(this)
        }
    }

    private fun checkConfigText() {
        val webServer = this.findViewById<EditText>(R.id.authEt)?.text.toString()
        // The button's enabled state follows StringUtil.isNotBlank on the current text.
        this.findViewById<Button>(R.id.saveBtn)?.isEnabled = StringUtil.isNotBlank(webServer)

    }
}
