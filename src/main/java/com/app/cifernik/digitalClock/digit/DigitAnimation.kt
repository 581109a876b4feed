package com.app.cifernik.digitalClock.digit

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.app.cifernik.R
import com.app.cifernik.levels.LevelActivity

/* Each digit consist of four piece of image: upper front, upper back, lower front, lower back. It means
 * that each animation between digits consists of two sub-animation.
 * When digit increase - first part is "up2center" animation, and second is "center2bottom".
 * So this class sets new digit animations when value of a column(segment) has been changed.
 */
class DigitAnimation(layout: View, context: LevelActivity) :
    Animation.AnimationListener {
    // animations
    private val up2centerAnim: Animation
    private val center2bottomAnim: Animation
    private val bottom2centerAnim: Animation
    private val center2upAnim: Animation

    // upper and lower parts of picture
    private val digitLayout: View
    private val digitBackUpper: ImageView
    private val digitBackLower: ImageView
    private val digitFrontUpper: ImageView
    private val digitFrontLower: ImageView

    private var newDigitValue: Int = 0
    private var isInFullAnimation: Boolean = false
    private var currentFullAnimValue: Int = 0
    private var endFullAnimValue: Int = 0

    init {
        digitLayout = layout
        digitBackUpper = layout.findViewById(R.id.digit_back_upper)
        digitBackLower = layout.findViewById(R.id.digit_back_lower)
        digitFrontUpper = layout.findViewById(R.id.digit_front_upper)
        digitFrontLower = layout.findViewById(R.id.digit_front_lower)

        up2centerAnim = AnimationUtils.loadAnimation(context, R.anim.up2center)
        center2bottomAnim = AnimationUtils.loadAnimation(context, R.anim.center2bottom)
        bottom2centerAnim = AnimationUtils.loadAnimation(context, R.anim.bottom2center)
        center2upAnim = AnimationUtils.loadAnimation(context, R.anim.center2up)

        // One listener serves all four animations. onAnimationEnd tells them apart by identity.
        up2centerAnim.setAnimationListener(this)
        center2bottomAnim.setAnimationListener(this)
        bottom2centerAnim.setAnimationListener(this)
        center2upAnim.setAnimationListener(this)
    }

    override fun onAnimationStart(animation: Animation?) {

    }

    // in animation listener
    override fun onAnimationEnd(animation: Animation?) {
        if (animation == up2centerAnim) {
            endUp2CenterAnim()
        } else if (animation == center2bottomAnim) {
            endCenter2BottomAnim()
        } else if (animation == bottom2centerAnim) {
            endBottom2CenterAnim()
        } else {
            endCenter2UpAnim()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    // when first part of up2center anim has been ended
    // we start next animation and hide upper part of the image, so it won't be visible
    // when someone will look at inner back part
    private fun endUp2CenterAnim() {
        // The old upper half has flipped down to the centre. It is hidden so the new upper half on
        // the back image shows while the new lower half, now shown, flips down.
        digitFrontUpper.visibility = View.INVISIBLE
        digitFrontLower.visibility = View.VISIBLE
        digitStartAnimation(digitFrontLower, center2bottomAnim)
    }

    // both increase and decrease second parts are very similar
    private fun endCenter2BottomAnim() {
        // Once the flip ends, the front halves and the back lower half take the new value, so all
        // four images again show one digit.
        setDigitAfterIncrease()
        endCommonAnim()
    }

    private fun endCommonAnim() {
        // During a multi-step run each finished step starts the next one, so isInAnimation stays
        // true until the last value is reached.
        if (isInFullAnimation && currentFullAnimValue != endFullAnimValue) {
            startFullAnim()
        } else if (isInFullAnimation) {
            isInFullAnimation = false
            isInAnimation = false
        } else {
            isInAnimation = false
        }
    }

    // start upper decrease part
    // it's the same for inverse animation
    private fun endBottom2CenterAnim() {
        // The old lower half is hidden at the centre and the new upper half flips up in its place.
        digitFrontLower.visibility = View.INVISIBLE

        digitFrontUpper.visibility = View.VISIBLE
        digitStartAnimation(digitFrontUpper, center2upAnim)
    }

    private fun endCenter2UpAnim() {
        setDigitAfterDecrease()
        endCommonAnim()
    }

    // is animation going in process right now?
    var isInAnimation: Boolean = false
        private set

    fun setIsInAnimation(value: Boolean) {
        isInAnimation = value
    }

    // we set the new digit value, prepare the images and start animation
    fun increase(newValue: Int) {
        this.newDigitValue = newValue

        setDigitBeforeIncrease()
        digitStartAnimation(digitFrontUpper, up2centerAnim)
        // now look at animation listener for further actions
    }

    private fun setDigitBeforeIncrease() {
        // The new lower half is hidden until the upper flip finishes. The back upper half already
        // shows the new value behind the falling front.
        digitFrontLower.visibility = View.INVISIBLE

        setDigitImage(newDigitValue, digitBackUpper, true)
        setDigitImage(newDigitValue, digitFrontLower, false)
    }

    private fun setDigitAfterIncrease() {
        digitFrontUpper.visibility = View.VISIBLE

        setDigitImage(newDigitValue, digitFrontUpper, true)
        setDigitImage(newDigitValue, digitBackLower, false)
    }

    // look increase method
    // setDigitAfterDecrease will be called in listener
    fun decrease(newValue: Int) {
        this.newDigitValue = newValue

        setDigitBeforeDecrease()

        digitFrontLower.visibility = View.VISIBLE
        digitStartAnimation(digitFrontLower, bottom2centerAnim)
    }

    // set animation to digit part and start it
    private fun digitStartAnimation(digitPart: ImageView, animation: Animation) {
        // Clearing first cancels whatever is still running on this half, so the new animation
        // always starts from its beginning.
        digitPart.clearAnimation()
        digitPart.animation = animation
        digitPart.startAnimation(animation)
    }


    // it sets opposite digit images to backing images
    // so it may look that digit is changing
    private fun setDigitBeforeDecrease() {
        // The new upper half is loaded but kept hidden until the old lower half has flipped up to
        // the centre.
        digitFrontUpper.visibility = View.INVISIBLE

        setDigitImage(newDigitValue, digitBackLower, false)
        setDigitImage(newDigitValue, digitFrontUpper, true)
    }

    // it sets initial digit image to backing image
    // so when inner images are disappeared - it still looks as one image
    private fun setDigitAfterDecrease() {
        // The remaining halves are brought to the new value so the next flip starts from matching
        // images.
        setDigitImage(newDigitValue, digitFrontLower, false)
        setDigitImage(newDigitValue, digitBackUpper, true)
    }

    // there are two types of images here: picture of upper part of digit OR lower part of image
    private fun setDigitImage(value: Int, imagePart: ImageView, isUpper: Boolean) {
        val imageLink: Int = when (value) {
            0 ->
                if (isUpper) {
                    R.drawable.upper0
                } else {
                    R.drawable.lower0
                }
            1 ->
                if (isUpper) {
                    R.drawable.upper1
                } else {
                    R.drawable.lower1
                }
            2 ->
                if (isUpper) {
                    R.drawable.upper2
                } else {
                    R.drawable.lower2
                }
            3 ->
                if (isUpper) {
                    R.drawable.upper3
                } else {
                    R.drawable.lower3
                }
            4 ->
                if (isUpper) {
                    R.drawable.upper4
                } else {
                    R.drawable.lower4
                }
            5 ->
                if (isUpper) {
                    R.drawable.upper5
                } else {
                    R.drawable.lower5
                }
            6 ->
                if (isUpper) {
                    R.drawable.upper6
                } else {
                    R.drawable.lower6
                }
            7 ->
                if (isUpper) {
                    R.drawable.upper7
                } else {
                    R.drawable.lower7
                }
            8 ->
                if (isUpper) {
                    R.drawable.upper8
                } else {
                    R.drawable.lower8
                }
            else ->
                if (isUpper) {
                    R.drawable.upper9
                } else {
                    R.drawable.lower9
                }
        }
        imagePart.setImageResource(imageLink)
    }


    /**
     * Sets all four halves at once without animating.
     */
    fun setCurrentDigitImage(value: Int) {
        setDigitImage(value, digitFrontLower, false)
        setDigitImage(value, digitFrontUpper, true)
        setDigitImage(value, digitBackLower, false)
        setDigitImage(value, digitBackUpper, true)
    }

    // animating M->N goes step by step through every value between M and N
    fun animTo(oldValue: Int, newValue: Int) {
        // we need it to know is rest of animation going
        isInFullAnimation = true
        this.currentFullAnimValue = oldValue
        this.endFullAnimValue = newValue
        startFullAnim()
    }

    private fun startFullAnim() {
        // if digit changed by >1, we need many animations to get from value1 to value2
        if (currentFullAnimValue > endFullAnimValue) {
            currentFullAnimValue--
            decrease(currentFullAnimValue)
        } else {
            currentFullAnimValue++
            increase(currentFullAnimValue)
        }
    }
}
