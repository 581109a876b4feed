/*
 * Shows a four-digit hours-and-minutes clock and lets the player change it with hour and minute
 * up/down buttons. Time moves in and out as a count of minutes, which is split into four DigitView
 * digits and rebuilt from them. Each button press changes the digits with animation and handles
 * the 23↔00 and 59↔00 wrap itself. When the host LevelActivity reports that clock sync is on, it
 * then passes the new minute count to that activity. The buttons are looked up in onViewCreated,
 * so the colour and enable/disable calls only work after the view exists.
 */
package com.app.cifernik.digitalClock

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.app.cifernik.R
import com.app.cifernik.digitalClock.digit.DigitView
import com.app.cifernik.levels.LevelActivity

/**
 * Contains functionality specific for digital clock.
 */
class DigitalClockFragment : Fragment() {

    private lateinit var levelActivity: LevelActivity
    private lateinit var digit1: DigitView
    private lateinit var digit2: DigitView
    private lateinit var digit3: DigitView
    private lateinit var digit4: DigitView
    private lateinit var hourBtnUp: ImageView
    private lateinit var hourBtnDown: ImageView
    private lateinit var minuteBtnUp: ImageView
    private lateinit var minuteBtnDown: ImageView
    private lateinit var digitClockLayout: LinearLayout
    /**
     * True between disableClockButtons and enableClockButtons; lets repeated calls skip replaying
     * the fade animations.
     */
    private var clockButtonsDisabled: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a LevelActivity; any other activity makes this cast throw
        // ClassCastException.
        levelActivity = context as LevelActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_digital_clock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        digit1 = requireView().findViewById(R.id.digit1)
        digit2 = requireView().findViewById(R.id.digit2)
        digit3 = requireView().findViewById(R.id.digit3)
        digit4 = requireView().findViewById(R.id.digit4)
        // Looked up in the activity's view hierarchy rather than this fragment's view, so the
        // layout id must exist there.
        digitClockLayout = requireActivity().findViewById(R.id.digitalClockLayout)
        setClockButtons()
    }

    private fun setClockButtons() {
        hourBtnUp = requireView().findViewById(R.id.hourBtnUp)
        hourBtnUp.setOnClickListener {
            hourBtnUp.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.clock_btn_click))
            increaseHour()
        }
        hourBtnUp.isClickable = true

        hourBtnDown = requireView().findViewById(R.id.hourBtnDown)
        hourBtnDown.setOnClickListener {
            hourBtnDown.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.clock_btn_click))
            decreaseHour()
        }
        hourBtnDown.isClickable = true

        minuteBtnUp = requireView().findViewById(R.id.minuteBtnUp)
        minuteBtnUp.setOnClickListener {
            minuteBtnUp.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.clock_btn_click))
            increaseMinute()
        }
        minuteBtnUp.isClickable = true

        minuteBtnDown = requireView().findViewById(R.id.minuteBtnDown)
        minuteBtnDown.setOnClickListener {
            minuteBtnDown.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.clock_btn_click))
            decreaseMinute()
        }
        minuteBtnDown.isClickable = true
    }

    /**
     * value is compared with colour resource ids; any id other than green, blue or red gives the
     * yellow button drawable. Call this only after onViewCreated, because the button fields are
     * lateinit until then.
     */
    fun setLevelColor(value: Int) {
        val resource = when (value) {
            R.color.green -> R.drawable.digital_clock_button_green
            R.color.blue -> R.drawable.digital_clock_button_blue
            R.color.red -> R.drawable.digital_clock_button_red
            else -> R.drawable.digital_clock_button_yellow
        }

        hourBtnDown.setImageResource(resource)
        hourBtnUp.setImageResource(resource)
        minuteBtnUp.setImageResource(resource)
        minuteBtnDown.setImageResource(resource)
    }

    private fun increaseHour() {
        // Every change reads the current digits, so a press is ignored while any digit is still
        // animating.
        if (isInAnimation())
            return

        val digit2Current = digit2.getCurrentDigit()
        // At x9 the tens digit is stepped too, as in 19 → 20.
        if (digit2Current == 9)
            digit1.animIncrease()
        else if (digit2Current == 3) {
            // 23 wraps around to 00
            if (digit1.getCurrentDigit() == 2) {
                digit1.setCurrentDigit(-1)
                digit2.setCurrentDigit(-1)
                digit1.animIncrease()
            }
        }

        digit2.animIncrease()

        // The sync call reads getTime after the increase calls have been issued.
        if (levelActivity.isClockSyncEnabled())
            levelActivity.digitalSync(getTime())
    }

    private fun decreaseHour() {
        if (isInAnimation())
            return

        val digit2Current = digit2.getCurrentDigit()
        // 00 wraps around to 23
        if (digit2Current == 0 && digit1.getCurrentDigit() == 0) {
            // Both digits are stored one above the target 23 (3 and 4) so that the two decrease
            // calls below produce 2 and 3.
            digit1.setCurrentDigit(3)
            digit2.setCurrentDigit(4)
            digit1.animDecrease()
        } else if (digit2Current == 0)
            digit1.animDecrease()

        digit2.animDecrease()

        if (levelActivity.isClockSyncEnabled())
            levelActivity.digitalSync(getTime())
    }

    private fun increaseMinute() {
        if (isInAnimation())
            return

        val digit4Current = digit4.getCurrentDigit()

        // 59 wraps around to 00
        if (digit4Current == 9 && digit3.getCurrentDigit() == 5) {
            digit3.setCurrentDigit(-1)
            digit4.setCurrentDigit(-1)
            digit3.animIncrease()
        } else if (digit4Current == 9)
            digit3.animIncrease()

        digit4.animIncrease()

        if (levelActivity.isClockSyncEnabled())
            levelActivity.digitalSync(getTime())
    }

    private fun decreaseMinute() {
        if (isInAnimation())
            return

        val digit4Current = digit4.getCurrentDigit()
        // 00 wraps around to 59
        if (digit4Current == 0 && digit3.getCurrentDigit() == 0) {
            // The tens digit is stored as 6 so its decrease gives 5. The units digit stays 0 and
            // is decreased as in the ordinary x0 case.
            digit3.setCurrentDigit(6)
            digit4.setCurrentDigit(0)
            digit3.animDecrease()
        } else if (digit4Current == 0)
            digit3.animDecrease()

        digit4.animDecrease()

        if (levelActivity.isClockSyncEnabled())
            levelActivity.digitalSync(getTime())
    }

    /**
     * Example: 754 gives hours 12 and min 34, so the digits become 1, 2, 3, 4. Inputs from 0 to
     * 1439 map to 00:00–23:59; larger values are not clamped, so 1500 would put a 2 and a 5 in the
     * hour digits.
     */
    fun setTime(minutes: Int) {
        val hours = minutes / 60
        val min = minutes % 60

        digit1.setCurrentDigitWithImage(hours / 10)
        digit2.setCurrentDigitWithImage(hours % 10)
        digit3.setCurrentDigitWithImage(min / 10)
        digit4.setCurrentDigitWithImage(min % 10)
    }

    fun getTime() : Int {
        // Inverse of setTime: digits 1, 2, 3, 4 give (10 + 2) * 60 + 30 + 4 = 754.
        return (digit1.getCurrentDigit() * 10 + digit2.getCurrentDigit()) * 60 +
                digit3.getCurrentDigit() * 10 + digit4.getCurrentDigit()
    }

    var time: Int
        /**
         * The JvmName annotations are needed because getTime and setTime already take the JVM
         * signatures this property's accessors would generate.
         */
        @JvmName("readTime") get() = getTime()
        @JvmName("writeTime") set(value) = setTime(value)

    /**
     * Unlike the button handlers, this method does not check isInAnimation. Each digit animates
     * independently toward its target, using the same digit split as setTime.
     */
    fun setTimeWithAnimation(minutes: Int) {
        val hours = minutes / 60
        val min = minutes % 60

        val desiredDigit1Value = hours / 10
        val desiredDigit2Value = hours % 10
        val desiredDigit3Value = min / 10
        val desiredDigit4Value = min % 10

        digit1.animTo(desiredDigit1Value)
        digit2.animTo(desiredDigit2Value)
        digit3.animTo(desiredDigit3Value)
        digit4.animTo(desiredDigit4Value)
    }

    fun isInAnimation() : Boolean {
        return digit1.isInAnimation() || digit2.isInAnimation() ||
            digit3.isInAnimation() || digit4.isInAnimation()
    }

    private fun disableClockButtons() {
        // Repeated disable calls return early, so the disable animation is not restarted.
        if (clockButtonsDisabled)
            return

        clockButtonsDisabled = true
        minuteBtnDown.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.disable_btn))
        minuteBtnUp.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.disable_btn))
        hourBtnDown.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.disable_btn))
        hourBtnUp.startAnimation(AnimationUtils.loadAnimation(levelActivity, R.anim.disable_btn))
        // Clearing isClickable is what blocks presses; the animations are only visual.
        minuteBtnDown.isClickable = false
        minuteBtnUp.isClickable = false
        hourBtnDown.isClickable = false
        hourBtnUp.isClickable = false
    }

    private fun enableClockButtons() {
        // Mirrors disableClockButtons: this does nothing unless the buttons were disabled through
        // that method.
        if (!clockButtonsDisabled)
            return

        clockButtonsDisabled = false
        minuteBtnDown.startAnimation(
            AnimationUtils.loadAnimation(
                levelActivity,
                R.anim.enable_btn
            )
        )
        minuteBtnUp.startAnimation(
            AnimationUtils.loadAnimation(
                levelActivity,
                R.anim.enable_btn
            )
        )
        hourBtnDown.startAnimation(
            AnimationUtils.loadAnimation(
                levelActivity,
                R.anim.enable_btn
            )
        )
        hourBtnUp.startAnimation(
            AnimationUtils.loadAnimation(
                levelActivity,
                R.anim.enable_btn
            )
        )
        minuteBtnDown.isClickable = true
        minuteBtnUp.isClickable = true
        hourBtnDown.isClickable = true
        hourBtnUp.isClickable = true
    }

    fun disableUserInput() {
        disableClockButtons()
    }

    fun enableUserInput() {
        enableClockButtons()
    }

    fun areClockButtonsDisabled() : Boolean {
        return clockButtonsDisabled
    }

    fun startAnimation(animation: Animation) {
        digitClockLayout.startAnimation(animation)
    }

    /**
     * digitalSync receives the clock value in minutes, in the same form that getTime returns.
     */
    interface DigitalSynchronizer {
        fun digitalSync(time: Int)
    }
}
