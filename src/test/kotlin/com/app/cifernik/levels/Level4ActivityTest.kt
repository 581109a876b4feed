/*
 * Checks level 4's word problems. The test parses the start time, the duration in minutes and the
 * kind of task from the text. It works out the answer over a 24-hour day and sets it on the analog
 * clock, where it is read modulo 12 hours.
 */
package com.app.cifernik.levels

import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import com.app.cifernik.R
import com.app.cifernik.answer
import com.app.cifernik.check
import com.app.cifernik.launch
import com.app.cifernik.prefs
import com.app.cifernik.setAnalogClock
import com.app.cifernik.solution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Level4ActivityTest {
    /**
     * Matches two-digit hours and minutes, then any non-digits, then the duration before the word
     * minút.
     */
    private val problem = Regex("(\\d\\d):(\\d\\d)\\D+(\\d+) minút")

    /** (time, duration, is it an add task) as the child reads the word problem. */
    private fun task(level: Level4Activity): Triple<Int, Int, Boolean> {
        val text = level.findViewById<TextView>(R.id.taskTextView).text
        val (hours, minutes, duration) = problem.find(text)!!.destructured
        // A text ending in skončil? or prišli? is taken as an add task; every other text is taken
        // as a subtract task.
        val isAdd = text.endsWith("skončil?") || text.endsWith("prišli?")
        return Triple(hours.toInt() * 60 + minutes.toInt(), duration.toInt(), isAdd)
    }

    /**
     * Keeps the result within one day: 00:10 less 20 minutes gives -10, which floorMod turns into
     * 1430.
     */
    private fun solved(task: Triple<Int, Int, Boolean>) =
        Math.floorMod(if (task.third) task.first + task.second else task.first - task.second, 1440)

    @Test
    fun wordProblemsAreSolvedOnTheAnalogClock() {
        val level = launch(Level4Activity::class.java)
        val text = level.findViewById<TextView>(R.id.taskTextView).text as Spanned
        assertTrue(text.getSpans(0, text.length, StyleSpan::class.java).isNotEmpty())
        for (step in 1..2) {
            val task = task(level)
            // Step 1 adds and step 2 subtracts.
            assertEquals(step == 1, task.third)
            setAnalogClock(level, solved(task))
            check(level)
            assertEquals("GOOD", solution(level))
            assertEquals(step + 1, prefs(level).getInt("level4CurrentStep", 0))
        }
    }

    @Test
    fun problemsFollowTheStepsAndWrapBelowMidnight() {
        val level = launch(Level4Activity::class.java)
        // step to (add task, shortest and longest duration, hours between the time and the answer)
        val rules = mapOf(1 to listOf(1, 20, 59, 0), 2 to listOf(0, 20, 59, 0), 3 to listOf(1, 20, 60, 1),
            4 to listOf(0, 20, 60, -1), 5 to listOf(1, 61, 120, -9), 7 to listOf(0, 61, 120, -9))
        for ((step, rule) in rules) {
            prefs(level).edit().putInt("level4CurrentStep", step).commit()
            repeat(30) {
                level.generateTaskByLevel()
                val task = task(level)
                assertEquals(rule[0] == 1, task.third)
                assertTrue("$task at step $step", task.second in rule[1]..rule[2] && task.first in 0..1439)
                assertEquals(solved(task) % 720, answer(level) % 720)
                if (rule[3] != -9) {
                    // floorDiv keeps a negative result in the hour below zero, so 00:10 less 20
                    // minutes counts as -1 hour.
                    val hours = (if (task.third) task.first + task.second else task.first - task.second)
                        .floorDiv(60) - task.first / 60
                    assertEquals("$task at step $step", rule[3], hours)
                }
                if (!task.third) assertTrue(answer(level) in 0..1439)
            }
        }
    }
}
