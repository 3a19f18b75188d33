/*
 * Treats null, empty and whitespace-only text alike as blank.
 */
package com.zallevan.visitorwebapp.util

object StringUtil {

    fun isNotBlank(text: String?): Boolean {
        return text != null && text.isNotBlank()
    }
}
