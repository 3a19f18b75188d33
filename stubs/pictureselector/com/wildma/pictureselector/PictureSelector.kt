package com.wildma.pictureselector

import android.app.Activity
import android.content.Intent

/**
 * Stand-in for the picture-selector library, which no registry here serves: only the members the
 * app calls. It opens PictureSelectActivity for a result at the given request code.
 */
class PictureSelector private constructor(private val activity: Activity, private val requestCode: Int) {

    companion object {
        fun create(activity: Activity, requestCode: Int): PictureSelector {
            return PictureSelector(activity, requestCode)
        }
    }

    /**
     * Cropping is not offered by the stand-in; the one caller passes cropEnabled = false.
     */
    fun selectPicture(cropEnabled: Boolean, cropWidth: Int, cropHeight: Int, aspectX: Int, aspectY: Int) {
        activity.startActivityForResult(Intent(activity, PictureSelectActivity::class.java), requestCode)
    }
}
