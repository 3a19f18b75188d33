/*
 * Small shared helpers for debug logging under one tag, short toasts, hiding the soft keyboard and
 * reading the version name.
 */
package com.zallevan.visitorwebapp.util

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

object Util {

    fun print(msg: String) {
        Log.d("VisitorWebApp", msg)
    }

    fun sendToast(context: Context, resId: Int) {
        // Resolves the string resource first, then shows it through the String overload.
        sendToast(context, context.getString(resId))
    }

    fun sendToast(context: Context, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token identifies the activity's window, whichever view holds focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * The app's version name, as the manifest gives it.
     */
    fun getVersionInfo(context: Context): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
