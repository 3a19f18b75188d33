/*
 * Sends the account and password to the saved server as an OAuth password grant and returns the
 * token on the main thread. login wraps requestToken in an RxJava Single that runs on the io
 * scheduler. A LoginResult goes to LoginCallBack.onSuccess. An exception, including the
 * IOException raised for a non-200 reply, reaches onFailed as its message. The server address is
 * read from StatusModel on each call, so StatusModel.init must have run first.
 */
package com.zallevan.visitorwebapp

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Talks to the visitor server. Requests run off the main thread; callbacks come on it.
 */
class CommService(val context: Context) {

    interface LoginCallBack {
        fun onSuccess(result: LoginResult?)
        fun onFailed(failure: String?)
    }

    fun login(account: String, passwd: String, callBack: LoginCallBack) {
        Single.fromCallable { requestToken(account, passwd) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callBack.onSuccess(it) }, { callBack.onFailed(it.message) })
    }

    /**
     * Posts the password grant to <server>/oauth/token. Another status than 200 throws with the
     * body's error_description.
     */
    private fun requestToken(account: String, passwd: String): LoginResult {
        // URLEncoder escapes each value, so an account "a b&c" is sent as "a+b%26c" and cannot add
        // a form field.
        val form = "grant_type=password&username=" + URLEncoder.encode(account, "UTF-8") +
                "&password=" + URLEncoder.encode(passwd, "UTF-8")
        val connection = URL(StatusModel.getInstance().server + "/oauth/token").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(form.toByteArray()) }
            val success = connection.responseCode == HttpURLConnection.HTTP_OK
            // getInputStream throws on an error status, so the error reply's body is read from
            // errorStream instead.
            val stream = if (success) connection.inputStream else connection.errorStream
            val body = JSONObject(stream.bufferedReader().use { it.readText() })
            if (!success) {
                throw IOException(body.optString("error_description"))
            }
            return LoginResult(body.getString("access_token"), body.getString("token_type"))
        } finally {
            connection.disconnect()
        }
    }
}
