package com.wildma.pictureselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.io.File

/**
 * Stand-in for the picture-selector library's screen: asks the system for an image, copies it into
 * the app's cache and returns its path under "image_Path". A cancel returns RESULT_CANCELED.
 */
class PictureSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            val file = File(cacheDir, "picture_" + System.currentTimeMillis())
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().putExtra("image_Path", file.absolutePath))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
