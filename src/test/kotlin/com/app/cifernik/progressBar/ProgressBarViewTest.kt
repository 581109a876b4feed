/*
 * Drives the progress bar of a launched Level1Activity directly and reads its ten step views back
 * as drawable ids through progressSteps. Steps up to and including the current one are red, the
 * current one drawn at half horizontal scale, and nextStep changes are read only after idle(1000).
 */
package com.app.cifernik.progressBar

import com.app.cifernik.R
import com.app.cifernik.idle
import com.app.cifernik.launch
import com.app.cifernik.levels.Level1Activity
import com.app.cifernik.progressSteps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressBarViewTest {
    /**
     * Drawable ids that progressSteps returns for filled and empty steps.
     */
    private val red = R.drawable.progress_bar_red_clock
    private val grey = R.drawable.progress_bar_grey_clock

    @Test
    fun stepsFillOneByOneAndTheCurrentOneIsHalf() {
        val level = launch(Level1Activity::class.java)
        val bar = level.findViewById<ProgressBarView>(R.id.progressBarView)
        bar.setCurrentStep(3)
        assertEquals(List(3) { red } + List(7) { grey }, progressSteps(level))
        assertEquals(0.5f, bar.getChildAt(2).scaleX, 0f)
        // Scaling the current step must not change layout widths, so the first and last steps stay
        // equal.
        assertEquals(bar.getChildAt(0).width, bar.getChildAt(9).width)
        bar.nextStep()
        idle(1000)
        assertEquals(List(4) { red } + List(6) { grey }, progressSteps(level))
        assertEquals(1f, bar.getChildAt(2).scaleX, 0f)
        // After nextStep the new current step, index 3, has alpha 0.5, while index 2 is back at
        // full scale.
        assertEquals(0.5f, bar.getChildAt(3).alpha, 0f)
        bar.setCurrentStep(10)
        // Calling nextStep from step 10 leaves the last view at scale 1.
        bar.nextStep()
        idle(1000)
        assertEquals(1f, bar.getChildAt(9).scaleX, 0f)
        bar.setCurrentStep(1)
        // setAllSteps fills every step red, even right after the current step was set to 1.
        bar.setAllSteps()
        assertEquals(List(10) { red }, progressSteps(level))
    }
}
