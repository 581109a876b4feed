/*
 * Covers screens that the levels share, mostly through level 3. These are the options shown once a
 * level is done, a practice task that leaves stored progress alone, resetting one level behind a
 * yes/no dialog, and leaving a level by the home icon or the back key.
 */
package com.app.cifernik.levels

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.cifernik.MainActivity
import com.app.cifernik.R
import com.app.cifernik.answer
import com.app.cifernik.check
import com.app.cifernik.field
import com.app.cifernik.finishedLevel
import com.app.cifernik.image
import com.app.cifernik.launch
import com.app.cifernik.prefs
import com.app.cifernik.progressSteps
import com.app.cifernik.setHourHand
import com.app.cifernik.solution
import com.app.cifernik.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LevelActivityTest {
    /**
     * Level 3's colour, used for its progress clocks once steps are done.
     */
    private val yellow = R.drawable.progress_bar_yellow_clock

    private fun finishedLevel3() = finishedLevel(Level3Activity::class.java, 3)

    private fun visibility(level: Level3Activity, id: Int) = level.findViewById<View>(id).visibility

    private fun image(level: Level3Activity, id: Int) = image(level.findViewById<ImageView>(id))

    @Test
    fun finishedLevelOffersARandomTaskThatLeavesTheProgressAlone() {
        // A finished level opens on the options screen, with level 3's yellow edit and next-task
        // buttons.
        val level = finishedLevel3()
        assertEquals(View.VISIBLE, visibility(level, R.id.levelDoneOptionsLayout))
        assertEquals(R.drawable.yellow_edit_clock, image(level, R.id.createTaskBtn))
        assertEquals(R.drawable.yellow_next_task_clock, image(level, R.id.generateTaskBtn))

        // The practice task hides the options. Its answer mod 720 is set with the hour hand, which
        // is enough because level 3 answers are whole hours.
        tap(level.findViewById(R.id.generateTaskBtn))
        assertEquals(View.GONE, visibility(level, R.id.levelDoneOptionsLayout))
        assertEquals(View.VISIBLE, visibility(level, R.id.levelLayout))
        setHourHand(level, answer(level) % 720)
        check(level)
        assertEquals("GOOD", solution(level))
        // Solving it changes nothing stored: the step stays at 10, all ten clocks stay yellow, and
        // the options come back.
        assertEquals(10, prefs(level).getInt("level3CurrentStep", 0))
        assertEquals(List(10) { yellow }, progressSteps(level))
        assertEquals(View.VISIBLE, visibility(level, R.id.levelDoneOptionsLayout))
    }

    @Test
    fun resettingAFinishedLevelStartsItAgainAtStepOne() {
        val level = finishedLevel3()
        tap(level.findViewById(R.id.resetLevelIcon))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(level.getString(R.string.resetLevel), dialog.findViewById<TextView>(R.id.dialogTitle).text)
        assertEquals(level.getString(R.string.resetLevelText), dialog.findViewById<TextView>(R.id.dialogText).text)
        // No keeps level3IsDone. Yes clears it, sets step 1, and shows one yellow and nine grey
        // clocks.
        tap(dialog.findViewById(R.id.dialogBtnNo))
        assertFalse(dialog.isShowing)
        assertTrue(prefs(level).getBoolean("level3IsDone", false))

        tap(level.findViewById(R.id.resetLevelIcon))
        tap(dialog.findViewById(R.id.dialogBtnYes))
        assertFalse(prefs(level).getBoolean("level3IsDone", true))
        assertEquals(1, prefs(level).getInt("level3CurrentStep", 0))
        assertEquals(View.VISIBLE, visibility(level, R.id.levelLayout))
        assertEquals(listOf(yellow) + List(9) { R.drawable.progress_bar_grey_clock }, progressSteps(level))
        // The set of made tasks holds only the new first task, which is a sum, as step 1 asks.
        assertEquals(1, field<Set<*>>(level, "generatedProblemSet").size)
        assertTrue(level.findViewById<TextView>(R.id.taskTextView).text.contains("+"))
    }

    @Test
    fun homeIconAndBackCloseTheLevelAndTheMenuShowsAgain() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup()
        val level = launch(Level1Activity::class.java)
        tap(level.findViewById(R.id.homeIcon))
        assertTrue(level.isFinishing)

        // A back press, down then up, also finishes the level. The resumed menu then draws level 2
        // as open, from the key written in the meantime.
        prefs(level).edit().putBoolean("level2IsOpen", true).commit()
        val other = launch(Level1Activity::class.java)
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        com.app.cifernik.idle()
        assertTrue(other.isFinishing)
        menu.pause().resume()
        val level2clock = menu.get().findViewById<ImageView>(R.id.level2clock)
        assertEquals(R.drawable.green_animation, image(level2clock))
    }
}
