/*
 * Drives the level menu under Robolectric. Each test builds MainActivity, seeds or reads the
 * shared preferences through prefs, taps the clock icons or the reset icon, and checks the
 * drawables shown and the activity started next. The levelNIsOpen, levelNCurrentStep, levelNIsDone
 * and dashLinesDisabledByUser keys are the state that the menu and the levels share. Keys written
 * after setup are followed by a pause and resume of the controller, so the menu redraws from them.
 */
package com.app.cifernik

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.app.cifernik.levels.Level1Activity
import com.app.cifernik.levels.Level2Activity
import com.app.cifernik.levels.Level3Activity
import com.app.cifernik.levels.Level4Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun clock(activity: MainActivity, id: Int) = activity.findViewById<ImageView>(id)

    @Test
    fun firstLaunchOpensOnlyLevel1() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sp = prefs(menu)
        // Each default is the opposite of the expected value, so a key the menu never wrote fails
        // here rather than passing on its default.
        assertTrue(sp.getBoolean("level1IsOpen", false))
        assertFalse(sp.getBoolean("level2IsOpen", true))
        assertFalse(sp.getBoolean("level4IsOpen", true))
        assertFalse(sp.getBoolean("dashLinesDisabledByUser", true))
        assertEquals(R.drawable.red_animation, image(clock(menu, R.id.level1clock)))
        // The open level's clock animation is already running after setup, while locked level 2
        // shows the sleeping animation.
        assertTrue((clock(menu, R.id.level1clock).drawable as AnimationDrawable).isRunning)
        assertEquals(R.drawable.sleeping2_animation, image(clock(menu, R.id.level2clock)))

        // A tap on a locked clock must start nothing; idle(1000) gives any delayed start a second
        // to show up before the check.
        tap(clock(menu, R.id.level2clock))
        idle(1000)
        assertNull(shadowOf(menu).nextStartedActivity)

        tap(clock(menu, R.id.level1clock))
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(Level1Activity::class.java.name, intent.component!!.className)
        // Building the level from the captured intent checks that the started level can come up
        // from it.
        Robolectric.buildActivity(Level1Activity::class.java, intent).setup()
    }

    @Test
    fun unlockedLevelsShowTheirColourAndOpen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = controller.get()
        prefs(menu).edit().putBoolean("level2IsOpen", true).putBoolean("level3IsOpen", true)
            .putBoolean("level4IsOpen", true).commit()
        // The keys were written after setup, so the menu is paused and resumed to redraw its
        // clocks from them.
        controller.pause().resume()
        val levels = listOf(
            Triple(R.id.level2clock, R.drawable.green_animation, Level2Activity::class.java),
            Triple(R.id.level3clock, R.drawable.yellow_animation, Level3Activity::class.java),
            Triple(R.id.level4clock, R.drawable.blue_animation, Level4Activity::class.java))
        for ((id, drawable, level) in levels) {
            assertEquals(drawable, image(clock(menu, id)))
            tap(clock(menu, id))
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(level.name, intent.component!!.className)
            Robolectric.buildActivity(level, intent).setup()
        }
    }

    @Test
    fun resetAllLevelsLocksLevelsAndResetsSteps() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = controller.get()
        // Seeds progress on several levels and a user-set dash-lines choice, so the reset has
        // something to undo and something to keep.
        prefs(menu).edit().putBoolean("level2IsOpen", true).putInt("level1CurrentStep", 9)
            .putBoolean("level1IsDone", true).putInt("level2CurrentStep", 4)
            .putBoolean("dashLinesDisabledByUser", true).commit()
        controller.pause().resume()

        tap(menu.findViewById(R.id.restartIcon))
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals(menu.getString(R.string.resetAllLevels), dialog.findViewById<android.widget.TextView>(R.id.dialogTitle).text)
        assertEquals(menu.getString(R.string.resetAllLevelsText), dialog.findViewById<android.widget.TextView>(R.id.dialogText).text)
        // No closes the dialog and leaves the stored keys as they were.
        tap(dialog.findViewById(R.id.dialogBtnNo))
        assertFalse(dialog.isShowing)
        assertTrue(prefs(menu).getBoolean("level2IsOpen", false))
        assertEquals(9, prefs(menu).getInt("level1CurrentStep", 0))

        tap(menu.findViewById(R.id.restartIcon))
        dialog = ShadowDialog.getLatestDialog()
        // Yes closes the dialog, locks level 2, keeps level 1 open, puts levels 1 to 4 back to
        // step 1 and not done, yet keeps dashLinesDisabledByUser at true.
        tap(dialog.findViewById(R.id.dialogBtnYes))
        assertFalse(dialog.isShowing)
        val sp = prefs(menu)
        assertFalse(sp.getBoolean("level2IsOpen", true))
        assertTrue(sp.getBoolean("level1IsOpen", false))
        assertTrue(sp.getBoolean("dashLinesDisabledByUser", false))
        for (level in 1..4) {
            assertEquals(1, sp.getInt("level${level}CurrentStep", 0))
            assertFalse(sp.getBoolean("level${level}IsDone", true))
        }
        // The menu redraws at once: level 2 shows the sleeping clock again and no longer takes
        // taps.
        assertEquals(R.drawable.sleeping2_animation, image(clock(menu, R.id.level2clock)))
        assertFalse(clock(menu, R.id.level2clock).isClickable)
    }
}
