/*
 * Hosts the analog clock inside a LevelActivity and forwards time, colour, hand and dash-line
 * calls to the AnalogClockView, adding a dash-lines toggle button and a stepped hand animation.
 * The button's tag holds a BtnMode recording dash lines as on, off or unset, which enableDashLines
 * and disableDashLines check before acting. setTimeWithAnimation posts a Runnable that moves the
 * hands once per delay until the view reports the target time, and endAnimation or onPause removes
 * it. Views are looked up in onViewCreated, so most methods need the view to exist first.
 */
package com.app.cifernik.analogClock

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.app.cifernik.R
import com.app.cifernik.levels.LevelActivity
import kotlin.math.abs

class AnalogClockFragment : Fragment() {

    private lateinit var dashLinesBtn : ImageView
    private lateinit var enableBtnAnim : Animation
    private lateinit var disableBtnAnim : Animation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_analog_clock, container, false)
    }

    private lateinit var levelActivity: LevelActivity
    private lateinit var analogClockLayout : FrameLayout
    private lateinit var analogCanvas: AnalogClockView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a LevelActivity; any other host makes this cast throw.
        levelActivity = context as LevelActivity

        disableBtnAnim = AnimationUtils.loadAnimation(context, R.anim.disable_btn)
        enableBtnAnim = AnimationUtils.loadAnimation(context, R.anim.enable_btn)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analogClockLayout = requireView().findViewById(R.id.analogClockLayout)
        analogCanvas = requireView().findViewById(R.id.analogCanvas)

        dashLinesBtn = requireView().findViewById(R.id.dashLinesBtn)

        dashLinesBtn.setOnClickListener {
            // The branch follows the canvas's current state rather than the tag, and the change
            // goes through levelActivity before the tag is updated.
            if (analogCanvas.areDashLinesDisabled()) {
                levelActivity.enableDashLinesOnUserDemand()
                dashLinesBtn.tag = BtnMode.ENABLED
            } else {
                levelActivity.disableDashLinesOnUserDemand()
                dashLinesBtn.tag = BtnMode.DISABLED
            }
        }

        dashLinesBtn.isClickable = true
        dashLinesBtn.tag = BtnMode.UNSET
    }

    fun setLevelColor(color : Int) {
        analogCanvas.setLevelColor(color)
    }

    fun getTime() : Int = analogCanvas.getTime()

    fun setTime(value: Int) {
        analogCanvas.setTime(value)
    }

    var time: Int
        /**
         * JvmName renames the accessors, since their default JVM names would clash with the
         * explicit getTime and setTime functions.
         */
        @JvmName("readTime") get() = getTime()
        @JvmName("writeTime") set(value) = setTime(value)

    fun setHourMovementAngle(value : Float) {
        analogCanvas.setHourMovementAngle(value)
    }

    fun setMinuteMovementAngle(value : Float) {
        analogCanvas.setMinuteMovementAngle(value)
    }

    fun enableHelpingDashLines() {
        analogCanvas.enableHelpingDashLines()
    }

    fun disableHelpingDashLines() {
        analogCanvas.disableHelpingDashLines()
    }

    fun enableDashLines() {
        // Acting only from DISABLED or UNSET keeps repeated calls from replaying the enable
        // animation.
        if (listOf(BtnMode.DISABLED, BtnMode.UNSET).contains(dashLinesBtn.tag)) {
            dashLinesBtn.startAnimation(enableBtnAnim)
            analogCanvas.enableDashLines()
            dashLinesBtn.tag = BtnMode.ENABLED
        }
    }

    fun setDashLinesBtnModeUnset() {
        dashLinesBtn.tag = BtnMode.UNSET
    }

    fun disableDashLines() {
        if (listOf(BtnMode.ENABLED, BtnMode.UNSET).contains(dashLinesBtn.tag)) {
            dashLinesBtn.startAnimation(disableBtnAnim)
            analogCanvas.disableDashLines()
            dashLinesBtn.tag = BtnMode.DISABLED
        }
    }

    fun disableHands() {
        analogCanvas.disableHands()
    }

    fun enableHands() {
        analogCanvas.enableHands()
    }

    fun makeDashBtnGone() {
        dashLinesBtn.visibility = View.GONE
    }

    fun makeDashBtnVisible() {
        dashLinesBtn.visibility = View.VISIBLE
    }

    fun startAnimation(anim : Animation) {
        analogClockLayout.startAnimation(anim)
    }

    fun clearAnimation() {
        analogClockLayout.clearAnimation()
    }

    private var isInAnimation = false
    private val animationHandler = Handler()
    private var maxCountOfMinutes = 720
    private lateinit var animationRunnable : Runnable

    fun setTimeWithAnimation(time: Int, waitPeriodBetweenAnimationStep: Long) {
        // A running animation is cancelled first, so the old runnable stops before a new one is
        // posted.
        if (isInAnimation) {
            endAnimation()
        }
        isInAnimation = true
        // The target is wrapped into one 720-minute turn of the dial, so 800 becomes 80.
        val desiredTime = time % maxCountOfMinutes

        val isAnimationClockwise = checkIfAnimationIsClockwise(desiredTime)

        // Each run compares the view's time with the target and either moves the hands and reposts
        // itself or stops; the direction is chosen once, before the first step.
        animationRunnable = Runnable {
            if (desiredTime != getTime()) {
                moveHands(isAnimationClockwise)
                animationHandler.postDelayed(animationRunnable, waitPeriodBetweenAnimationStep)
            } else {
                endAnimation()
            }
        }

        animationHandler.postDelayed(animationRunnable, waitPeriodBetweenAnimationStep)
    }

    fun endAnimation() {
        // The catch absorbs the error thrown when no animation has started yet and the lateinit
        // animationRunnable is still unset.
        try {
            animationHandler.removeCallbacks(animationRunnable)
            isInAnimation = false
        } catch (e : Exception) {
        }
    }

    // Turns the hands along the shorter way round the 720-minute dial.
    private fun checkIfAnimationIsClockwise(desiredTime : Int) : Boolean {
        // For example, current 100 and desired 600 differ by 500 > 360, giving false
        // (counterclockwise, 220 minutes back through 0); current 600 and desired 100 give true; a
        // difference of exactly 360 is clockwise only when the target is larger.
        val currentTime = getTime()
        val clockwiseOrCounterclockwise = if (desiredTime > currentTime) {
            if (abs(desiredTime - currentTime) > 360) {
                false
            } else {
                true
            }
        } else {
            if (abs(desiredTime - currentTime) > 360) {
                true
            } else {
                false
            }
        }
        return clockwiseOrCounterclockwise
    }

    private fun moveHands(clockwise : Boolean) {
        analogCanvas.moveHands(clockwise)
    }

    override fun onPause() {
        super.onPause()
        // Stops stepping so no queued runnable moves the hands while the fragment is paused.
        endAnimation()
    }

    fun analogSync() {
        // The time is passed on only while levelActivity reports clock sync as enabled.
        if (levelActivity.isClockSyncEnabled()) {
            levelActivity.analogSync(getTime())
        }
    }

    fun disableUserInput() {
        disableHands()
        // disableDashLines also sets the tag to DISABLED, so the dash lines are recorded as off
        // while input is blocked.
        disableDashLines()
        dashLinesBtn.isClickable = false
    }

    fun enableUserInput() {
        enableHands()
        // Dash lines are not switched back on here; their state is left to
        // levelActivity.getUserDashLinesPreference.
        levelActivity.getUserDashLinesPreference()
        dashLinesBtn.isClickable = true
    }

    fun disableMinuteHand() {
        analogCanvas.disableMinuteHand()
    }

    fun enableMinuteHand() {
        analogCanvas.enableMinuteHand()
    }

    fun disableHourHand() {
        analogCanvas.disableHourHand()
    }

    fun enableHourHand() {
        analogCanvas.enableHourHand()
    }

    interface AnalogSynchronizer {
        fun analogSync(time : Int)
    }
}
