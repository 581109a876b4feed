/*
 * Shows level progress as a row of clock icons, one ImageView per step, each sized to share the
 * measured width. setSize must come first because it creates the steps that the other methods
 * index. setLevelColor picks the drawable that setCurrentStep, setAllSteps and the step transition
 * paint with. nextStep chains two animations through the shared currentStepIndex: the current step
 * grows, the end of that growth advances the index, and the next step then shrinks and is left at
 * half size and alpha in the level colour. setCurrentStep jumps straight to a given state without
 * animating.
 */
package com.app.cifernik.progressBar

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.cifernik.R
import com.app.cifernik.levels.LevelActivity

class ProgressBarView : LinearLayout {
    private var progressBarSize: Int = 0
    private var stepWidth: Int = 0
    private var previousStepWidth: Int = 0
    private var stepDrawable: Int = 0
    /**
     * Index of the step drawn as current. setCurrentStep sets it to the step number minus one, and
     * the end of the growing animation moves it forward by one.
     */
    private var currentStepIndex: Int = 0
    private lateinit var progressBarContext: Context
    private lateinit var progressBarActivity: LevelActivity
    private lateinit var stepImageList: MutableList<ImageView>
    private lateinit var small2bigAnim: Animation
    private lateinit var half2bigAnim: Animation
    private lateinit var big2smallAnim: Animation

    constructor(context: Context) : super(context, null) {
        // The cast throws ClassCastException unless the context is a LevelActivity, so this view
        // can only be created by that screen.
        progressBarActivity = context as LevelActivity
        progressBarContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        progressBarActivity = context as LevelActivity
        progressBarContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        progressBarActivity = context as LevelActivity
        progressBarContext = context
        init()
    }

    private fun init() {

        // When the current step finishes growing, the next step starts shrinking
        half2bigAnim = AnimationUtils.loadAnimation(context, R.anim.half2big)
        half2bigAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                // With 5 steps and index 4, the index becomes 5, which equals the size, so no
                // further step is animated and the chain stops.
                currentStepIndex++
                if (currentStepIndex != progressBarSize)
                    stepImageList[currentStepIndex].startAnimation(big2smallAnim)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
                // This undoes the half scale and alpha that changeCurrentStepImage applied, so the
                // growth starts from the step's full appearance.
                stepImageList[currentStepIndex].alpha = 1.0f
                stepImageList[currentStepIndex].scaleX = 1.0f
                stepImageList[currentStepIndex].scaleY = 1.0f
            }
        })

        big2smallAnim = AnimationUtils.loadAnimation(context, R.anim.big2half)
        big2smallAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                // Once the shrink finishes, the step is restyled as the new current step.
                stepImageList[currentStepIndex].clearAnimation()
                changeCurrentStepImage()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        small2bigAnim = AnimationUtils.loadAnimation(context, R.anim.small2big)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Split the available width evenly, leaving 5 px per step
        if (progressBarSize != 0) {
            val containerWidth = MeasureSpec.getSize(widthMeasureSpec)
            // For example, a 500 px width and 10 steps gives (500 - 50) / 10 = 45 px per step.
            // Integer division drops any remainder.
            stepWidth = (containerWidth - (progressBarSize * 5)) / progressBarSize
        }

        // Layout params are replaced only when the width changes. New params set while measuring
        // request no further pass, so the steps are measured again here.
        if (stepWidth != 0 && stepWidth != previousStepWidth) {
            adjustWidth()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Remembering the width lets later measure passes with the same result skip rewriting the
        // layout params.
        previousStepWidth = stepWidth
    }

    fun setLevelColor(color: Int) {
        stepDrawable = when (color) {
            R.color.red -> {
                R.drawable.progress_bar_red_clock
            }
            R.color.green -> {
                R.drawable.progress_bar_green_clock
            }
            R.color.blue -> {
                R.drawable.progress_bar_blue_clock
            }
            else -> {
                R.drawable.progress_bar_yellow_clock
            }
        }
    }

    fun setSize(size: Int) {
        progressBarSize = size
        // Steps are built only on the first call. Later calls only update the stored count used by
        // measuring and the loops.
        if (!this::stepImageList.isInitialized)
            createSteps()
    }

    private fun createSteps() {
        stepImageList = mutableListOf()
        if (progressBarSize > 0) {
            for (i in 0 until progressBarSize) {
                val image = ImageView(context)
                image.setImageResource(R.drawable.progress_bar_grey_clock)
                addView(image)
                stepImageList.add(image)
            }
        }
    }

    private fun adjustWidth() = stepImageList.forEach {
        it.layoutParams = LayoutParams(stepWidth, stepWidth)
    }

    fun nextStep() {
        // Before animating, the previous step is forced back to full size and alpha in case its
        // animation was still running.
        if (currentStepIndex - 1 >= 0) {
            stepImageList[currentStepIndex - 1].alpha = 1.0f
            stepImageList[currentStepIndex - 1].scaleX = 1.0f
            stepImageList[currentStepIndex - 1].scaleY = 1.0f
            stepImageList[currentStepIndex - 1].clearAnimation()
        }
        // This starts the chain set up in init: this step grows, then the next one shrinks into
        // place.
        stepImageList[currentStepIndex].startAnimation(half2bigAnim)
    }

    private fun changeCurrentStepImage() {

        stepImageList[currentStepIndex].layoutParams = LayoutParams(stepWidth, stepWidth)
        stepImageList[currentStepIndex].setImageResource(stepDrawable)
        stepImageList[currentStepIndex].alpha = .5f
        stepImageList[currentStepIndex].scaleX = .5f
        stepImageList[currentStepIndex].scaleY = .5f
    }

    /**
     * The animation is applied to every step rather than to the container, and it is ignored until
     * setSize has created the steps.
     */
    override fun startAnimation(animation: Animation) {
        if (this::stepImageList.isInitialized)
            stepImageList.forEach { it.startAnimation(animation) }
    }

    fun setCurrentStep(currentStep: Int) {
        // For currentStep 3, steps 0 to 2 get the level drawable, the rest turn grey, and step 2
        // is marked current at half size.
        currentStepIndex = currentStep - 1
        if (progressBarSize > 0) {
            for (i in 0 until progressBarSize) {
                when {
                    i < currentStep -> {
                        stepImageList[i].setImageResource(stepDrawable)
                    }
                    else -> {
                        stepImageList[i].setImageResource(R.drawable.progress_bar_grey_clock)
                    }
                }
            }
        }
        changeCurrentStepImage()
    }

    /**
     * This paints every step in the level colour without changing the current index or any step's
     * scale.
     */
    fun setAllSteps() {
        if (progressBarSize > 0) {
            for (i in 0 until progressBarSize) {
                stepImageList[i].setImageResource(stepDrawable)
            }
        }
    }


}
