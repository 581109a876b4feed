/*
 * Checks the splash screen's timed hand-off: nothing has started after two seconds of looper time,
 * the menu has started by four seconds, and the splash is finishing.
 */
package com.app.cifernik

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @Test
    fun splashOpensLevelMenuAfterThreeSecondsAndShrink() {
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val activity = controller.get()
        idle(2000)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // The second idle takes the looper clock to 4000 ms, past the three-second delay.
        idle(2000)
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
