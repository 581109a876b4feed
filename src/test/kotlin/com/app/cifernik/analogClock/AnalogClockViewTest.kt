/*
 * Tests the clock hands' geometry and how AnalogClockView reads minutes from them: angle wrapping,
 * grabbing a hand by its tip, snapping a drag to whole steps, and reading times on a 12-hour dial
 * of 720 minutes.
 */
package com.app.cifernik.analogClock

import com.app.cifernik.R
import com.app.cifernik.analogClock.clockHand.ClockHand
import com.app.cifernik.analogClock.clockHand.HourHand
import com.app.cifernik.canvas
import com.app.cifernik.dragHand
import com.app.cifernik.field
import com.app.cifernik.idle
import com.app.cifernik.launch
import com.app.cifernik.levels.Level1Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalogClockViewTest {
    @Test
    fun handAngleStaysOnTheDialAndItsTipIsGrabbed() {
        // -90 wraps to 270 and 366 wraps to 6. At 90 degrees, a hand of length 50 from (100,100)
        // ends at (150,100). So (145,105) is about 7.1 from the tip, inside radius 10, and
        // (130,100) is 20 away.
        val hand = HourHand(100f, 100f, -90f, 50f, 10f)
        assertEquals(270f, hand.angle, 0f)
        hand.angle = 366f
        assertEquals(6f, hand.angle, 0f)
        hand.angle = 90f
        assertEquals(150f, hand.endX, 0.001f)
        assertEquals(100f, hand.endY, 0.001f)
        assertTrue(hand.isTouched(145f, 105f))
        assertFalse(hand.isTouched(130f, 100f))
    }

    @Test
    fun draggingSnapsToStepsAndTurnsBothHands() {
        val clock = canvas(launch(Level1Activity::class.java))
        val minute: ClockHand = field(clock, "minuteHand")
        val hour: ClockHand = field(clock, "hourHand")
        clock.setTime(0)
        // A 2-degree drag rounds back to 0; 4 more degrees round up to 6, one minute, and the hour
        // hand moves 0.5 degree per minute.
        dragHand(clock, "minuteHand", 2f)
        assertEquals("less than half a step stays", 0, clock.getTime())
        dragHand(clock, "minuteHand", 4f)
        assertEquals(6f, minute.angle, 0f)
        assertEquals(0.5f, hour.angle, 0f)
        // -12 degrees from 6 lands at -6, which wraps to 354 and reads as 719 minutes.
        dragHand(clock, "minuteHand", -12f)
        assertEquals("back past 12", 719, clock.getTime())
        assertEquals(354f, minute.angle, 0f)
        clock.setTime(180)
        // Turning the hour hand back one 30-degree hour from 3:00 gives 2:00, with the minute hand
        // at 12.
        dragHand(clock, "hourHand", -30f)
        assertEquals(120, clock.getTime())
        assertEquals(0f, minute.angle, 0.001f)
    }

    @Test
    fun timeIsReadOnTheTwelveHourDial() {
        val level = launch(Level1Activity::class.java)
        val clock = canvas(level)
        clock.setTime(750)
        assertEquals(30, clock.getTime())
        val fragment = level.supportFragmentManager.findFragmentById(R.id.analogClockPlaceholder) as AnalogClockFragment
        fragment.setTime(60)
        fragment.setTimeWithAnimation(690, 0)
        idle()
        assertEquals("turned back past 12", 690, fragment.getTime())
        assertEquals(180f, field<ClockHand>(clock, "minuteHand").angle, 0.001f)
    }
}
