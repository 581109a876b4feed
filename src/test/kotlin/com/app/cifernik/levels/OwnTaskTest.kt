/*
 * Opens each of the four levels in its finished state, switches it into task creation, and checks
 * that the editing controls write a task text and set the clock to match it. Every test starts
 * with editMode, then works that level's pickers, buttons or slider, and ends in playOwnTask,
 * which plays the new task and expects it to be judged correct. The lambda passed to playOwnTask
 * must set the answer the new task asks for, so each test carries its composed time into it.
 */
package com.app.cifernik.levels

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.cifernik.R
import com.app.cifernik.canvas
import com.app.cifernik.check
import com.app.cifernik.digitalClock.DigitalClockFragment
import com.app.cifernik.dragHand
import com.app.cifernik.field
import com.app.cifernik.finishedLevel
import com.app.cifernik.idle
import com.app.cifernik.prefs
import com.app.cifernik.setAnalogClock
import com.app.cifernik.setHourHand
import com.app.cifernik.solution
import com.app.cifernik.tap
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each level's edit mode, reached from its finished-level screen, and the own task it plays. */
@RunWith(RobolectricTestRunner::class)
class OwnTaskTest {
    /**
     * Returns the same activity that finishedLevel produced, now in edit mode, so callers keep one
     * reference for both the editing and the playing phase.
     */
    private fun <T : AppCompatActivity> editMode(type: Class<T>, number: Int): T {
        val level = finishedLevel(type, number)
        tap(level.findViewById(R.id.createTaskBtn))
        return level
    }

    /**
     * Positions are zero-based indexes into the spinner's items; idle runs after setSelection so
     * whatever reacts to the selection has happened before the caller asserts.
     */
    private fun pick(level: AppCompatActivity, picker: Int, position: Int) {
        level.findViewById<Spinner>(picker).setSelection(position)
        idle()
    }

    private fun text(level: AppCompatActivity, id: Int) = level.findViewById<TextView>(id).text.toString()

    /**
     * The progress bar must stay hidden while the own task is played; setClock runs only after the
     * task is opened, then check must give GOOD and show the level-done options.
     */
    private fun playOwnTask(level: AppCompatActivity, setClock: () -> Unit) {
        tap(level.findViewById(R.id.goToOwnTaskIcon))
        assertEquals(View.GONE, level.findViewById<View>(R.id.progressBarLayout).visibility)
        setClock()
        check(level)
        assertEquals("GOOD", solution(level))
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.levelDoneOptionsLayout).visibility)
    }

    @Test
    fun level1PickersWriteTheTimeAndTurnTheLockedClock() {
        val level = editMode(Level1Activity::class.java, 1)
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.timePickerLayout).visibility)
        // In edit mode the clock is set through the pickers, and the canvas field
        // isMovementDisabled must be true.
        assertTrue(field<Boolean>(canvas(level), "isMovementDisabled"))
        assertEquals(0.25f, (level.findViewById<View>(R.id.scaleLeftView).layoutParams as LinearLayout.LayoutParams).weight)
        // Part position 1 with number position 2 reads as ŠTVRŤ NA TRI, and the canvas holds 135
        // minutes, that is 2:15.
        pick(level, R.id.partPicker, 1)
        pick(level, R.id.numberPicker, 2)
        assertEquals("ŠTVRŤ NA TRI", text(level, R.id.timeTextView))
        assertEquals(135, canvas(level).getTime())
        playOwnTask(level) { setAnalogClock(level, 135) }
        // After the own task is solved, the saved step for level 1 must still read 10.
        assertEquals(10, prefs(level).getInt("level1CurrentStep", 0))
    }

    @Test
    fun level2ClocksFollowEachOtherAndSwap() {
        val level = editMode(Level2Activity::class.java, 2)
        val digital = level.supportFragmentManager.findFragmentById(R.id.digitalClockPlaceholder) as DigitalClockFragment
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.changeLayoutIcon).visibility)
        dragHand(canvas(level), "minuteHand", 60f)
        // The digital clock can count past 720 minutes while the analog canvas stays within 12
        // hours, so the digital value is compared modulo 720.
        assertEquals(canvas(level).getTime(), digital.getTime() % 720)

        tap(level.findViewById(R.id.changeLayoutIcon))
        val layout = level.findViewById<LinearLayout>(R.id.levelLayout)
        // The swap puts the digital clock at index 1 of levelLayout; from then on a change made on
        // the digital clock must show on the canvas, as the hour button below checks.
        assertEquals(1, layout.indexOfChild(level.findViewById(R.id.digitalClockPlaceholder)))
        tap(level.findViewById(R.id.hourBtnUp))
        idle(500)
        val composed = digital.getTime()
        assertEquals(composed % 720, canvas(level).getTime())
        // The answer is the composed digital time itself, passed unchanged to setAnalogClock.
        playOwnTask(level) { setAnalogClock(level, composed) }
    }

    @Test
    fun level3PickersWriteTheSumAndTurnTheHourHand() {
        val level = editMode(Level3Activity::class.java, 3)
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.equationPickerLayout).visibility)
        // Positions 4 and 8 stand for 5 and 9; 5 + 9 = 14 hours, which is 2 on a 12-hour face, so
        // the canvas reads 120 minutes.
        pick(level, R.id.number1Picker, 4)
        pick(level, R.id.number2Picker, 8)
        assertEquals("5 + 9", text(level, R.id.taskTextView))
        idle(3000)
        assertEquals(120, canvas(level).getTime())
        // Sign position 1 gives subtraction: 5 - 9 = -4, which wraps to 8 on the face, giving 480
        // minutes.
        pick(level, R.id.signPicker, 1)
        assertEquals("5 - 9", text(level, R.id.taskTextView))
        idle(3000)
        assertEquals(480, canvas(level).getTime())
        // This level is answered by setting the hour hand alone.
        playOwnTask(level) { setHourHand(level, 480) }
    }

    @Test
    fun level4ControlsWriteTheWordProblem() {
        val level = editMode(Level4Activity::class.java, 4)
        // Edit mode here hides the whole levelLayout and shows editLayout in its place.
        assertEquals(View.GONE, level.findViewById<View>(R.id.levelLayout).visibility)
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.editLayout).visibility)
        val slider = level.findViewById<Slider>(R.id.durationPicker)
        // The slider's private formatter is read through field; its label for 30 must contain the
        // number.
        assertTrue(field<LabelFormatter>(slider, "formatter").getFormattedValue(30f).contains("30"))
        val digital = level.supportFragmentManager.findFragmentById(R.id.editDigitalClockPlaceholder) as DigitalClockFragment
        // One press of hourBtnDown followed by idle(500) leaves the edit clock at 05:30, 330
        // minutes, the start time written into the text.
        tap(level.findViewById(R.id.hourBtnDown))
        idle(500)
        slider.value = 30f
        assertEquals("Tréning začal o 05:30 a trval 30 minút. O koľkej skončil?", text(level, R.id.taskTextViewEdit))
        assertEquals(330, digital.getTime())

        // Choosing radioButtonEnd turns its text white and radioButtonStart's black.
        tap(level.findViewById(R.id.radioButtonEnd))
        assertEquals(android.graphics.Color.WHITE, level.findViewById<RadioButton>(R.id.radioButtonEnd).currentTextColor)
        assertEquals(android.graphics.Color.BLACK, level.findViewById<RadioButton>(R.id.radioButtonStart).currentTextColor)
        // With the cinema word task and radioButtonEnd chosen, 05:30 becomes the arrival time and
        // the question asks when they set out.
        tap(level.findViewById(R.id.rbWordTaskCinema))
        val composed = "Do kina sme prišli o 05:30 a cesta trvala 30 minút. O koľkej sme vyšli?"
        assertEquals(composed, text(level, R.id.taskTextViewEdit))
        playOwnTask(level) {
            assertEquals(composed, text(level, R.id.taskTextView))
            // The answer is 05:30 minus the 30-minute trip, so the clock is set to 330 - 30 = 300.
            setAnalogClock(level, 300)
        }
    }
}
