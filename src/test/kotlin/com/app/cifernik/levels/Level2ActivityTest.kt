/*
 * Plays level 2, where a task shown on one clock is copied onto the other. The test presses the
 * digital clock's up and down buttons, waiting out each digit flip, or drags the analog hands. It
 * tells which clock leads from their order in levelLayout. Up to step 6 the analog clock shows the
 * task; from then on the clocks swap and the digital one shows a time past noon.
 */
package com.app.cifernik.levels

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.app.cifernik.R
import com.app.cifernik.answer
import com.app.cifernik.check
import com.app.cifernik.digitalClock.DigitalClockFragment
import com.app.cifernik.idle
import com.app.cifernik.image
import com.app.cifernik.launch
import com.app.cifernik.prefs
import com.app.cifernik.setAnalogClock
import com.app.cifernik.solution
import com.app.cifernik.tap
import com.app.cifernik.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Level2ActivityTest {
    private fun digital(level: Level2Activity) =
        level.supportFragmentManager.findFragmentById(R.id.digitalClockPlaceholder) as DigitalClockFragment

    /**
     * Each press is followed by 500 ms of looper time so the flip animation ends, because a press
     * made during the flip is ignored.
     */
    private fun press(level: Level2Activity, button: Int, times: Int = 1) = repeat(times) {
        tap(level.findViewById(button))
        idle(500)
    }

    /**
     * Uses only the up buttons, with press counts taken modulo 24 and 60. Since minutes wrap
     * within the hour, the two parts are set on their own; for example, 6:30 to 7:05 takes 1 hour
     * press and 35 minute presses.
     */
    private fun setDigitalClock(level: Level2Activity, minutes: Int) {
        val now = digital(level).getTime()
        press(level, R.id.hourBtnUp, Math.floorMod(minutes / 60 - now / 60, 24))
        press(level, R.id.minuteBtnUp, Math.floorMod(minutes % 60 - now % 60, 60))
    }

    /**
     * The analog clock's layout sitting at index 1 of levelLayout is taken as the analog-first
     * order.
     */
    private fun analogIsFirst(level: Level2Activity): Boolean {
        val layout = level.findViewById<LinearLayout>(R.id.levelLayout)
        return layout.indexOfChild(level.findViewById(R.id.scalableAnalogClockLayout)) == 1
    }

    @Test
    fun firstStepsShowTheTaskOnTheAnalogClockAndTheChildSetsTheDigitalOne() {
        val level = launch(Level2Activity::class.java)
        assertTrue(analogIsFirst(level))
        val task = answer(level)
        assertTrue(task in 0..719)
        assertEquals(task, com.app.cifernik.canvas(level).getTime())
        assertEquals(390, digital(level).getTime())
        assertEquals(R.drawable.digital_clock_button_green, image(level.findViewById(R.id.hourBtnUp)))

        // task + 720 reads the same on the dial twelve hours later and still counts as GOOD, since
        // answers are compared modulo 12 hours.
        setDigitalClock(level, task + 720)
        check(level)
        assertEquals("compared modulo 12 hours", "GOOD", solution(level))
        assertEquals(2, prefs(level).getInt("level2CurrentStep", 0))
        assertTrue(level.findViewById<View>(R.id.hourBtnUp).isClickable)
    }

    @Test
    fun digitalButtonsFlipTheDigitsAndWrapAround() {
        val level = launch(Level2Activity::class.java)
        val clock = digital(level)
        // Hour presses wrap 23 to 0 and back. Minute presses wrap 59 to 00 within the same hour,
        // without carrying into the hour.
        val cases = listOf(
            Triple(23 * 60 + 5, R.id.hourBtnUp, 5), Triple(5, R.id.hourBtnDown, 23 * 60 + 5),
            Triple(9 * 60, R.id.hourBtnUp, 10 * 60), Triple(10 * 60, R.id.hourBtnDown, 9 * 60),
            Triple(7 * 60 + 59, R.id.minuteBtnUp, 7 * 60), Triple(7 * 60, R.id.minuteBtnDown, 7 * 60 + 59),
            Triple(7 * 60 + 9, R.id.minuteBtnUp, 7 * 60 + 10), Triple(7 * 60 + 10, R.id.minuteBtnDown, 7 * 60 + 9))
        for ((from, button, to) in cases) {
            clock.setTime(from)
            press(level, button)
            assertEquals(to, clock.getTime())
        }
        val up = level.findViewById<View>(R.id.minuteBtnUp)
        // Two taps with no idle between them: only the first counts, so 7:09 goes to 7:10 once.
        touch(up, MotionEvent.ACTION_DOWN, 1f, 1f)
        touch(up, MotionEvent.ACTION_UP, 1f, 1f)
        touch(up, MotionEvent.ACTION_DOWN, 1f, 1f)
        touch(up, MotionEvent.ACTION_UP, 1f, 1f)
        idle(500)
        assertEquals("a press during the flip is ignored", 7 * 60 + 10, clock.getTime())
        val digit4 = level.findViewById<View>(R.id.digit4)
        for ((part, image) in listOf(R.id.digit_front_upper to R.drawable.upper0, R.id.digit_back_lower to R.drawable.lower0)) {
            assertEquals(image, image(digit4.findViewById(part)))
        }
        val lower = digit4.findViewById<View>(R.id.digit_front_lower)
        // performClick skips tap's idle, so the fold is seen while it is still animating.
        level.findViewById<View>(R.id.minuteBtnDown).performClick()
        assertTrue("the old lower half folds up in sight", lower.isShown && lower.animation != null)
        idle(500)
        press(level, R.id.minuteBtnUp)
        assertTrue("the new lower half has unfolded in sight", lower.isShown)
    }

    @Test
    fun fromStepSixTheClocksSwapAndTheDigitalClockShowsTheTask() {
        val level = launch(Level2Activity::class.java)
        // Stores step 5 and makes a fresh task for it, so the next good answer moves to step 6 and
        // swaps the clocks.
        prefs(level).edit().putInt("level2CurrentStep", 5).commit()
        level.generateTaskByLevel()
        idle()
        setDigitalClock(level, answer(level))
        check(level)
        assertEquals(6, prefs(level).getInt("level2CurrentStep", 0))
        assertTrue("swapped", !analogIsFirst(level))
        val task = answer(level)
        // From then on the task is a time from 721 to 1439, shown on the digital clock, set on the
        // analog one, and still accepted on the 12-hour dial.
        assertTrue(task in 721..1439)
        assertEquals(task, digital(level).getTime())
        setAnalogClock(level, task)
        check(level)
        assertEquals("GOOD", solution(level))
        assertEquals(7, prefs(level).getInt("level2CurrentStep", 0))
        assertTrue("stays digital first", !analogIsFirst(level))
    }
}
