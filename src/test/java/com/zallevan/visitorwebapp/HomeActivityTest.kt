/*
 * Robolectric test of the launcher screen, which it finds through the manifest's launch intent
 * rather than by class name. With no stored token the screen finishes and opens LoginActivity;
 * once a token is saved it opens MainActivity.
 */
package com.zallevan.visitorwebapp

import android.app.Activity
import com.zallevan.visitorwebapp.ui.LoginActivity
import com.zallevan.visitorwebapp.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /** Starts the manifest's launcher activity and returns the screen it opens. */
    private fun launch(): String {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Class.forName returns an unbounded class, so the cast to Class<Activity> is unchecked.
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        assertTrue(home.isFinishing)
        // Returns the class of the screen the launcher started before finishing.
        return shadowOf(home).nextStartedActivity.component!!.className
    }

    @Test
    fun launcherOpensLoginWithoutTokenAndMainWithOne() {
        assertEquals(LoginActivity::class.java.name, launch())
        StatusModel.instance.saveToken("stored-token")
        assertEquals(MainActivity::class.java.name, launch())
    }
}
