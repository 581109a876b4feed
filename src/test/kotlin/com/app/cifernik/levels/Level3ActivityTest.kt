/*
 * Checks level 3, where sums and differences of hours are answered with the hour hand alone. The
 * minute hand is disabled, a drag snaps to whole hours, and the stored step decides which kind of
 * task is made.
 */
package com.app.cifernik.levels

import android.widget.TextView
import com.app.cifernik.R
import com.app.cifernik.answer
import com.app.cifernik.analogClock.clockHand.ClockHand
import com.app.cifernik.canvas
import com.app.cifernik.check
import com.app.cifernik.dragHand
import com.app.cifernik.field
import com.app.cifernik.launch
import com.app.cifernik.prefs
import com.app.cifernik.setHourHand
import com.app.cifernik.solution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Level3ActivityTest {
    /** The task as the child reads it: (a, sign, b). */
    private fun task(level: Level3Activity): Triple<Int, String, Int> {
        // The task text is three space-separated parts, for example 9 + 5.
        val (a, sign, b) = level.findViewById<TextView>(R.id.taskTextView).text.split(" ")
        return Triple(a.toInt(), sign, b.toInt())
    }

    /**
     * Reads the result on the dial: 9 + 5 gives 2, and 3 - 7 gives -4, which floorMod turns into
     * 8.
     */
    private fun hourOnTheDial(task: Triple<Int, String, Int>) =
        Math.floorMod(if (task.second == "+") task.first + task.third else task.first - task.third, 12)

    @Test
    fun onlyTheHourHandMovesAndSumsAreReadOnTheTwelveHourDial() {
        val level = launch(Level3Activity::class.java)
        val clock = canvas(level)
        assertFalse(field<Boolean>(clock, "isMinuteHandEnabled"))
        assertEquals(180, clock.getTime())
        // 10 degrees is under half of the 30-degree hour and snaps back to 3:00. A further 20
        // degrees passes half an hour's turn and snaps to 4:00.
        dragHand(clock, "hourHand", 10f)
        assertEquals("a whole hour or nothing", 180, clock.getTime())
        dragHand(clock, "hourHand", 20f)
        assertEquals(240, clock.getTime())

        val task = task(level)
        setHourHand(level, hourOnTheDial(task) * 60)
        assertEquals(hourOnTheDial(task) * 60, clock.getTime())
        assertEquals(0f, field<ClockHand>(clock, "minuteHand").angle, 0.001f)
        check(level)
        assertEquals("GOOD", solution(level))
        assertEquals(2, prefs(level).getInt("level3CurrentStep", 0))
    }

    @Test
    fun tasksFollowTheStepsAndNeverRepeat() {
        val level = launch(Level3Activity::class.java)
        val seen = mutableSetOf(task(level))
        // The rules by step are: sums up to 12; differences with a larger first number; sums from
        // 13 to 24; then differences whose first number is not larger, which wrap round on the
        // dial.
        val rules = mapOf<Int, (Triple<Int, String, Int>) -> Boolean>(
            1 to { t -> t.second == "+" && t.first + t.third <= 12 },
            3 to { t -> t.second == "-" && t.first > t.third },
            5 to { t -> t.second == "+" && t.first + t.third in 13..24 },
            8 to { t -> t.second == "-" && t.first <= t.third })
        for ((step, rule) in rules) {
            prefs(level).edit().putInt("level3CurrentStep", step).commit()
            repeat(12) {
                level.generateTaskByLevel()
                val task = task(level)
                assertTrue("$task at step $step", rule(task) && task.first in 1..12 && task.third in 1..12)
                // Twelve tasks are made per step, and no task may repeat the first one or any made
                // at an earlier step.
                assertTrue("$task repeats", seen.add(task))
                assertEquals(hourOnTheDial(task) * 60, answer(level) % 720)
            }
        }
    }
}
