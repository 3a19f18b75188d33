package com.zallevan.visitorwebapp.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands tel:, smsto: and mailto: links to the system's dialer, SMS and mail apps.
 */
object PhoneUtil {

    fun openCallActivity(context: Context, tel: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(tel)))
    }

    fun sendSms(context: Context, smsto: String, body: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(smsto)).putExtra("sms_body", body))
    }

    fun sendMailTo(context: Context, mailto: String) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)))
    }
}
