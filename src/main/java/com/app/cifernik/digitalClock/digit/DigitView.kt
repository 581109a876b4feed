/*
 * Shows one flip-style digit by inflating digit_layout into itself and handing that layout to a
 * DigitAnimation. currentDigit holds the value 0 to 9 and changes here before each animation
 * starts, so it reports the target rather than what is on screen. Each animated change first
 * raises the animation flag, which DigitAnimation clears when its last step ends, and
 * isInAnimation reads that flag.
 */
package com.app.cifernik.digitalClock.digit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.app.cifernik.R
import com.app.cifernik.levels.LevelActivity

/* This class represents digit: view with animations and listeners.
 */
class DigitView : RelativeLayout {
    // View layout of this specific digit
    private lateinit var digitLayout: View

    // owner of clock
    private lateinit var digitContext: LevelActivity

    // animation of image
    private lateinit var digitAnimation: DigitAnimation

    // value 0-9
    private var currentDigit: Int = 0

    fun getCurrentDigit() = currentDigit

    fun setCurrentDigit(value: Int) {
        currentDigit = value
    }


    /**
     * Every constructor casts the context to LevelActivity, so this view throws ClassCastException
     * in any other context.
     */
    constructor(context: Context) : super(context, null) {
        this.digitContext = context as LevelActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.digitContext = context as LevelActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        this.digitContext = context as LevelActivity
        init()
    }

    private fun init() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this view as root, the layout is attached here and the returned view is this one,
        // where DigitAnimation finds the four images.
        digitLayout = inflater.inflate(R.layout.digit_layout, this)

        // DigitAnimation makes animation as a kind of slot-machine
        digitAnimation = DigitAnimation(digitLayout, digitContext)
    }

    fun animIncrease() {
        digitAnimation.setIsInAnimation(true)

        // Wraps around: increasing from 9 gives 0, and decreasing from 0 gives 9.
        currentDigit++
        if (currentDigit > 9) {
            currentDigit = 0
        }

        digitAnimation.increase(currentDigit)
    }

    fun animDecrease() {
        digitAnimation.setIsInAnimation(true)

        currentDigit--
        if (currentDigit < 0) {
            currentDigit = 9
        }

        digitAnimation.decrease(currentDigit)
    }

    fun animTo(value: Int) {
        if (currentDigit == value) {
            return
        }

        digitAnimation.setIsInAnimation(true)
        digitAnimation.animTo(currentDigit, value)
        // DigitAnimation steps one value at a time without wrapping, so 2 to 7 runs five increase
        // flips.
        currentDigit = value
    }

    fun setCurrentDigitWithImage(value: Int) {
        currentDigit = value
        digitAnimation.setCurrentDigitImage(value)
    }

    fun isInAnimation(): Boolean = digitAnimation.isInAnimation
}
