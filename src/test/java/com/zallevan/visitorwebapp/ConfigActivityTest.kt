/*
 * Robolectric test of the settings screen. It shows the saved server and the version, and hides
 * the keyboard when its background is tapped. Saving is enabled only for non-blank text; a save
 * stores the text, shows a toast and closes the screen.
 */
package com.zallevan.visitorwebapp

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.zallevan.visitorwebapp.ui.ConfigActivity
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConfigActivityTest {

    @Test
    fun serverSettingIsShownCheckedAndSaved() {
        StatusModel.instance.saveServerUrl("http://saved:1")
        val config = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        assertEquals("http://saved:1", config.authEt.text.toString())
        assertEquals("1.0", config.versionTv.text.toString())

        val imm = config.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is shown first so that the background tap has something to hide.
        imm.showSoftInput(config.authEt, 0)
        config.mainLy.performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)

        // A single space counts as blank.
        config.authEt.setText(" ")
        assertFalse(config.saveBtn.isEnabled)
        config.authEt.setText("http://new:2 ")
        assertTrue(config.saveBtn.isEnabled)
        config.saveBtn.performClick()
        // The address is stored exactly as typed, with the trailing space kept.
        assertEquals("http://new:2 ", StatusModel.instance.server)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertTrue(config.isFinishing)
    }
}
