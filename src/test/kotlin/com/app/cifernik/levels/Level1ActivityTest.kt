/*
 * Plays level 1 through its screen. The task is read from the private answerTime, the clock is set
 * by dragging the minute hand, and checkIcon submits. The result is read from solutionIcon's
 * description, level1CurrentStep and the red and grey progress clocks. Further tests cover
 * reaching step 8, which opens level 2, finishing at step 10, resuming from stored progress, and
 * the remembered dash-lines choice.
 */
package com.app.cifernik.levels

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.cifernik.MainActivity
import com.app.cifernik.R
import com.app.cifernik.answer
import com.app.cifernik.canvas
import com.app.cifernik.check
import com.app.cifernik.idle
import com.app.cifernik.image
import com.app.cifernik.launch
import com.app.cifernik.prefs
import com.app.cifernik.progressSteps
import com.app.cifernik.setAnalogClock
import com.app.cifernik.solution
import com.app.cifernik.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class Level1ActivityTest {
    private val red = R.drawable.progress_bar_red_clock
    private val grey = R.drawable.progress_bar_grey_clock

    private fun text(level: Level1Activity) = level.findViewById<TextView>(R.id.timeTextView).text.toString()

    @Test
    fun goodAnswerMovesProgressAndBringsNewTask() {
        val level = launch(Level1Activity::class.java)
        val task = answer(level)
        assertEquals("full or half hours first", 0, task % 30)
        assertTrue(text(level).isNotEmpty() && text(level) == text(level).uppercase())
        setAnalogClock(level, task)
        check(level)
        assertEquals("GOOD", solution(level))
        assertEquals(2, prefs(level).getInt("level1CurrentStep", 0))
        // Stored step N shows N red clocks, the current one included: after one good answer, step
        // 2 shows two red and eight grey.
        assertEquals(listOf(red, red) + List(8) { grey }, progressSteps(level))
        // A good answer brings a new task and gives the check icon back.
        assertNotEquals(task, answer(level))
        assertTrue(level.findViewById<View>(R.id.checkIcon).isClickable)
    }

    @Test
    fun wrongAnswerShowsBadAndGivesInputBack() {
        val level = launch(Level1Activity::class.java)
        val task = answer(level)
        // A time one minute off gives BAD, leaves the step at 1 and keeps the same task, so the
        // corrected answer is then accepted.
        setAnalogClock(level, task + 1)
        check(level)
        assertEquals("BAD", solution(level))
        assertEquals(1, prefs(level).getInt("level1CurrentStep", 0))
        assertEquals(task, answer(level))
        assertTrue(level.findViewById<View>(R.id.checkIcon).isClickable)
        setAnalogClock(level, task)
        check(level)
        assertEquals("GOOD", solution(level))
    }

    @Test
    fun tenGoodAnswersOpenLevel2AtStepEightAndFinishTheLevel() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup()
        val level = launch(Level1Activity::class.java)
        val tasks = mutableListOf<Int>()
        // Each step solves its task exactly. The level-up dialog must appear only on the check
        // made at step 7, the one that moves the step to 8.
        for (step in 1..10) {
            tasks += answer(level)
            setAnalogClock(level, answer(level))
            check(level)
            assertEquals(step == 7, ShadowDialog.getLatestDialog() != null)
            if (step == 7) {
                val dialog = ShadowDialog.getLatestDialog()
                assertEquals("Úroveň 2 je odomknutá!", dialog.findViewById<TextView>(R.id.dialogTitle).text)
                assertEquals(R.drawable.green_animation, image(dialog.findViewById(R.id.dialogImage)))
                assertTrue(prefs(level).getBoolean("level2IsOpen", false))
                // Waits 5.2 s of real time and then drains the looper before checking that the
                // dialog has closed itself. The reset keeps that dialog from being seen as the
                // latest one in later steps.
                Thread.sleep(5200)
                idle()
                assertFalse("the dialog closes itself", dialog.isShowing)
                ShadowDialog.reset()
            }
        }
        // Ten distinct tasks: five on full or half hours, then five at quarter past or quarter to,
        // since minutes % 30 is 15 only for :15 and :45.
        assertEquals(10, tasks.toSet().size)
        assertTrue(tasks.take(5).all { it % 30 == 0 })
        assertTrue(tasks.drop(5).all { it % 30 == 15 })
        assertTrue(prefs(level).getBoolean("level1IsDone", false))
        assertEquals(List(10) { red }, progressSteps(level))
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.levelDoneOptionsLayout).visibility)
        assertEquals(View.GONE, level.findViewById<View>(R.id.levelLayout).visibility)

        // The menu, built before the level, is resumed to redraw from level2IsOpen and now shows
        // level 2 in green.
        menu.pause().resume()
        val level2clock = menu.get().findViewById<ImageView>(R.id.level2clock)
        assertEquals(R.drawable.green_animation, image(level2clock))
    }

    @Test
    fun reopeningResumesAtTheStoredStepOrOnTheFinishedScreen() {
        val sp = prefs(launch(MainActivity::class.java))
        // Stored step 4 reopens the level with four red clocks. Adding level1IsDone reopens it on
        // the finished screen, with all ten clocks red and the reset icon shown.
        sp.edit().putInt("level1CurrentStep", 4).commit()
        val resumed = launch(Level1Activity::class.java)
        assertEquals(List(4) { red } + List(6) { grey }, progressSteps(resumed))
        assertEquals(View.VISIBLE, resumed.findViewById<View>(R.id.levelLayout).visibility)

        sp.edit().putBoolean("level1IsDone", true).commit()
        val done = launch(Level1Activity::class.java)
        assertEquals(List(10) { red }, progressSteps(done))
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.levelDoneOptionsLayout).visibility)
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.resetLevelIcon).visibility)
    }

    @Test
    fun dashLinesButtonTogglesAndIsRemembered() {
        val level = launch(Level1Activity::class.java)
        assertFalse(canvas(level).areDashLinesDisabled())
        // Tapping the dash-lines button hides the lines and stores the choice. A new launch starts
        // with them hidden, and a second tap brings them back and clears the key.
        tap(level.findViewById(R.id.dashLinesBtn))
        assertTrue(canvas(level).areDashLinesDisabled())
        assertTrue(prefs(level).getBoolean("dashLinesDisabledByUser", false))

        val next = launch(Level1Activity::class.java)
        assertTrue(canvas(next).areDashLinesDisabled())
        tap(next.findViewById(R.id.dashLinesBtn))
        assertFalse(canvas(next).areDashLinesDisabled())
        assertFalse(prefs(next).getBoolean("dashLinesDisabledByUser", true))
    }
}
