/*
 * Draws a level-colored clock-face drawable fitted to the view, with hour and minute hands as
 * arrows, and lets the user drag either hand while the other follows at a 12:1 ratio. The first
 * non-zero height is kept in onSizeChanged. initClock then picks and fits the drawable, derives
 * every length from the dial width, and re-anchors both hands at the center. A touch goes down to
 * select a hand, moves it by snapped angle steps (each step notifying the fragment through
 * analogSync), and lifts to release it. Time is stored only as the hour-hand angle, where 0.5°
 * equals one minute. setLevelColor must run before sizing, because it chooses the drawable.
 */
package com.app.cifernik.analogClock

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.app.cifernik.R
import com.app.cifernik.analogClock.clockHand.ClockHand
import com.app.cifernik.analogClock.clockHand.HourHand
import com.app.cifernik.analogClock.clockHand.MinuteHand
import com.app.cifernik.levels.LevelActivity

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

class AnalogClockView(context: Context, attrs: AttributeSet) : View(context, attrs), View.OnKeyListener {
    /**
     * First non-zero height seen; later size changes never overwrite it, so the height cap keeps
     * referring to the original layout height.
     */
    private var levelHeight = 0
    private var radiusHourHand = 0f
    private var radiusMinuteHand = 0f
    private var radiusDashLines = 0f
    private var handWidth = 0f
    private var arrowAngle = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var touchRadius = 0f
    private var clockDrawable: Drawable? = null
    private var radiusArrowHand = 0f
    private var clockMargin = 0f
    private var clockRadiusCenter = 0f
    internal var context: Context = context
    private val paintClock = Paint()
    private val paintDash = Paint()
    private var dashLinesDisabled = false
    private var helpingDashLinesDisabled = true
    /**
     * Snap steps: 6° moves the minute hand one minute, and 0.5° moves the hour hand one minute;
     * the public setters keep them at 12:1.
     */
    private var minuteMovementAngle = 6f
    private var hourMovementAngle = 0.5f
    private var maxHeightFraction = 0.60f
    private var isHourHandSelected = false
    private var isMinuteHandSelected = false
    private var isHourHandEnabled = true
    private var isMinuteHandEnabled = true
    private var isMovementDisabled = false
    /**
     * Holds a color resource id, not a resolved color; it selects the face drawable and doubles as
     * the selected-hand color.
     */
    private var levelColor = R.color.red
    private val hourHand = HourHand(0f, 0f, 0f, 0f, 0f)
    private val minuteHand = MinuteHand(0f, 0f, 0f, 0f, 0f)
    /**
     * Assigned on attach; a drag that reaches analogSync before attachment would throw.
     */
    private lateinit var analogClockFragment: AnalogClockFragment

    private fun initClock() {
        setClockDimensions()
        setClockParameters()
        setHourHand()
        setMinuteHand()
    }
    private fun setHourHand() {
        hourHand.startX = centerX
        hourHand.startY = centerY
        // The angle is reassigned to itself, so a re-layout changes only geometry and keeps the
        // displayed time.
        hourHand.angle = hourHand.angle
        hourHand.length = radiusHourHand
        hourHand.touchRadius = touchRadius
    }
    private fun setMinuteHand() {
        minuteHand.startX = centerX
        minuteHand.startY = centerY
        minuteHand.angle = minuteHand.angle
        minuteHand.length = radiusMinuteHand
        minuteHand.touchRadius = touchRadius
    }
    init {
        paintClock.isAntiAlias = true
        paintDash.isAntiAlias = true
        paintDash.color = ContextCompat.getColor(context, R.color.grey)
        paintDash.style = Paint.Style.STROKE
        paintDash.strokeWidth = 2f
        paintDash.pathEffect = DashPathEffect(floatArrayOf(10f, 15f), 0f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // findFragment throws if this view is not inside a fragment's view hierarchy.
        analogClockFragment = FragmentManager.findFragment<AnalogClockFragment>(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Before the first initClock the drawable is null and the default measurement stands;
        // afterwards the measured height follows the drawable bounds.
        clockDrawable?.let { setMeasuredDimension(widthMeasureSpec, it.bounds.height()) }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        if (height != 0 && levelHeight == 0) {
            levelHeight = height
        }
        initClock()
    }

    override fun onDraw(canvas: Canvas){
        super.onDraw(canvas)
        // Relies on onSizeChanged having run initClock before the first draw.
        clockDrawable!!.draw(canvas)
        // These are resource ids; drawClockHand resolves them with ContextCompat.
        val minuteHandColor = if (isMinuteHandSelected) levelColor else R.color.black
        val hourHandColor = if (isHourHandSelected) levelColor else R.color.black

        if(isMinuteHandEnabled)
            drawClockHand(canvas, minuteHand, minuteHandColor)

        if(isHourHandEnabled)
            drawClockHand(canvas, hourHand, hourHandColor)

        canvas.drawCircle(
            centerX,
            centerY,
            clockRadiusCenter,
            paintClock
        )
        // Each draw schedules another layout pass, so onMeasure re-reads the drawable bounds.
        requestLayout()
    }

    /**
     * Any color other than blue, green or red falls through to the yellow face.
     */
    private fun getLevelDrawable(): Int {
        return when (levelColor) {
            R.color.blue -> {
                R.drawable.clock_face_blue
            }
            R.color.green -> {
                R.drawable.clock_face_green
            }
            R.color.red -> {
                R.drawable.clock_face_red
            }
            else -> {
                R.drawable.clock_face_yellow
            }
        }
    }
    private fun setClockDimensions() {
        clockDrawable = ContextCompat.getDrawable(context, getLevelDrawable())
        // Example: a 400x500 drawable gives ratio 0.8; width 1000 wants height 1250; with
        // levelHeight 1500 the cap is 900, so the size becomes 720x900.
        val clockAspectRatio = clockDrawable!!.intrinsicWidth.toFloat()/clockDrawable!!.intrinsicHeight
        var desiredWidthInPx = width
        var desiredHeightInPx = (desiredWidthInPx/clockAspectRatio).toInt()
        if(levelHeight * maxHeightFraction < desiredHeightInPx) {
            desiredHeightInPx = (maxHeightFraction * levelHeight).toInt()
            desiredWidthInPx = (desiredHeightInPx*clockAspectRatio).toInt()
        }
        // The dial is treated as a square at the bottom of the drawable. In the example the gap is
        // 180, so centerY = 360 + 180 = 540 and centerX = 140 + 360 = 500.
        val spareSpaceOnTop = desiredHeightInPx - desiredWidthInPx
        centerY = (desiredWidthInPx/2 + spareSpaceOnTop).toFloat()
        val spareSpaceLeft = (width-desiredWidthInPx)/2f
        centerX = spareSpaceLeft + desiredWidthInPx/2.0f
        clockDrawable!!.setBounds(spareSpaceLeft.toInt(), 0, (spareSpaceLeft+desiredWidthInPx).toInt(), desiredHeightInPx)

        // The cast assumes the hosting context is a LevelActivity; any other context throws
        // ClassCastException.
        val activity : LevelActivity = context as LevelActivity
        activity.setSolutionIconParams(desiredWidthInPx, spareSpaceLeft.toInt(), spareSpaceOnTop)
    }

    private fun setClockParameters() {
        val dialWidth = clockDrawable!!.bounds.width()
        clockRadiusCenter = dialWidth / 25f
        clockMargin = dialWidth / 100f
        radiusHourHand = dialWidth / 4f
        radiusMinuteHand = dialWidth / 3f
        radiusArrowHand = radiusHourHand / 3
        radiusDashLines = dialWidth / 2.25f
        handWidth = dialWidth / 50f
        arrowAngle = 50f
        touchRadius = dialWidth / 10f
    }

    /**
     * The shaft stops at the arrowhead's base midpoint, so the thick stroke does not overshoot the
     * tip; handPaint is a color resource id.
     */
    private fun drawClockHand(canvas: Canvas, hand: ClockHand, handPaint: Int) {
        val startX = hand.startX
        val startY = hand.startY
        val endX = hand.endX
        val endY = hand.endY

        // Half of the 50° arrow angle, so each barb sits 25° off the shaft.
        val angle = (arrowAngle * PI / 180).toFloat() / 2.0
        val lineAngle = atan2((endY - startY).toDouble(), (endX - startX).toDouble()).toFloat()
        // Barb corners step back from the tip by radiusArrowHand, rotated ±25° from the shaft
        // direction.
        val x1 = (endX - radiusArrowHand * cos(lineAngle - angle)).toFloat()
        val y1 = (endY - radiusArrowHand * sin(lineAngle - angle)).toFloat()
        val x2 = (endX - radiusArrowHand * cos(lineAngle + angle)).toFloat()
        val y2 = (endY - radiusArrowHand * sin(lineAngle + angle)).toFloat()
        paintClock.strokeWidth = handWidth
        val trianglePath = Path()
        trianglePath.fillType = Path.FillType.EVEN_ODD
        trianglePath.moveTo(endX, endY)
        trianglePath.lineTo(x1, y1)
        trianglePath.lineTo(x2, y2)
        trianglePath.close()
        val arrowCenterX = (x1 + x2) / 2f
        val arrowCenterY = (y1 + y2) / 2f

        // Dashed circle centered between tip and arrowhead base, sized to the hand's touch radius.
        if(!dashLinesDisabled) {
            canvas.drawCircle(
                (endX + arrowCenterX) / 2f,
                (endY + arrowCenterY) / 2f,
                hand.touchRadius,
                paintDash
            )
        }
        // Guide line from the center along the hand's angle, with 0° pointing up and clockwise
        // positive (x by sin, y by minus cos); it is drawn unless both dash flags are disabled.
        if(helpingDashLinesDisabled == false || dashLinesDisabled == false) {
            canvas.drawLine(
                startX,
                startY,
                startX + sin(toRad(hand.angle)) * radiusDashLines,
                startY - cos(toRad(hand.angle)) * radiusDashLines,
                paintDash
            )
        }

        paintClock.color = ContextCompat.getColor(context, handPaint)
        canvas.drawPath(trianglePath, paintClock)
        canvas.drawLine(startX, startY, arrowCenterX, arrowCenterY, paintClock)
        // Reset to black because onDraw paints the center dot with this same paint afterwards.
        paintClock.color = ContextCompat.getColor(context, R.color.black)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(isMovementDisabled) {
            return super.onTouchEvent(event)
        }
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                selectHandIfTouched(event)
                true
            }
            MotionEvent.ACTION_MOVE -> {
                moveHandIfSelected(event)
                true
            }
            MotionEvent.ACTION_UP -> {
                freeHandIfSelected()
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    private fun selectHandIfTouched(event: MotionEvent) {
        // The minute hand is tested first, so where both hands overlap only the minute hand is
        // selected.
        if(isMinuteHandEnabled && minuteHand.isTouched(event.x, event.y))
            isMinuteHandSelected = true
        else if(isHourHandEnabled && hourHand.isTouched(event.x, event.y))
            isHourHandSelected = true
    }

    private fun moveHandIfSelected(event: MotionEvent): Boolean {
        return when {
            isMinuteHandSelected -> {
                moveMinuteHand(event.x, event.y)
                // Every move step is pushed to the fragment so its state tracks the hands.
                analogClockFragment.analogSync()
                return true
            }
            isHourHandSelected -> {
                moveHourHand(event.x, event.y)
                analogClockFragment.analogSync()
                return true
            }
            else -> false
        }
    }

    private fun freeHandIfSelected() {
        if (isMinuteHandSelected)
            isMinuteHandSelected = false
        else if (isHourHandSelected)
            isHourHandSelected = false
        invalidate()
    }

    private fun moveMinuteHand(eventX: Float, eventY: Float) {
        val moveAngle = getMoveAngle(minuteHand, eventX, eventY)
        minuteHand.angle += moveAngle
        // One 6° minute step moves the hour hand 6/12 = 0.5°.
        hourHand.angle += (moveAngle/6/2)
        invalidate()
    }

    private fun moveHourHand(eventX: Float, eventY: Float) {
        val moveAngle = getMoveAngle(hourHand, eventX, eventY)
        hourHand.angle += moveAngle
        // A 12x factor: a 0.5° hour step moves the minute hand 6°.
        minuteHand.angle += (moveAngle/0.5f*6)
        invalidate()
    }

    /**
     * Computes a signed, snapped angle from the hand's direction to the finger, both measured from
     * the center as (up, right) vectors.
     */
    private fun getMoveAngle(hand: ClockHand, eventX: Float, eventY: Float): Float {
        val y = hand.endX - hand.startX
        val x = -(hand.endY - hand.startY)
        val b = eventX - centerX
        val a = -(eventY - centerY)

        // Sign of the cross product. Example: hand up, finger to the right gives 0·0 − 1·1 = −1,
        // so the angle stays positive (clockwise); a finger to the left gives +1 and the angle is
        // negated.
        val canTurnRight = (a * y - b * x) >= 0

        val cosAngle = a * x + b * y
        val aVectorLength = lengthOfVector(x, y)
        val bVectorLength = lengthOfVector(b, a)
        var trigonometricReference = cosAngle / (aVectorLength * bVectorLength)
        // Float rounding can push the cosine slightly past ±1, where acos returns NaN.
        if (trigonometricReference > 1) trigonometricReference = 1.0f
        if (trigonometricReference < -1) trigonometricReference = -1.0f

        var moveAngle = 0.0f
        // A finger exactly on the center, or a zero-length hand, yields no movement instead of
        // dividing by zero.
        val areVectorsZero = (aVectorLength * bVectorLength == 0.0f)
        if (!areVectorsZero) {
            moveAngle = toDegree(acos(trigonometricReference))
        }
        // Snapping happens before the sign is applied: 14° with a 6° step gives round(2.33) = 2,
        // so 12°; 0.7° with a 0.5° step gives 0.5°.
        moveAngle = when (hand) {
            is MinuteHand -> roundMinuteAngle(moveAngle)
            else -> roundHourAngle(moveAngle)

        }
        if (canTurnRight) moveAngle *= -1

        return moveAngle
    }

    private fun lengthOfVector(x: Float, y: Float): Float
    {
        return sqrt(x.pow(2) + y.pow(2))
    }

    private fun roundMinuteAngle(angle: Float): Float {
        return minuteMovementAngle * round(angle / minuteMovementAngle)
    }

    private fun roundHourAngle(angle: Float): Float {
        return hourMovementAngle * round(angle / hourMovementAngle)
    }

    /**
     * Both setters preserve the 12:1 ratio, so drags on either hand move the other consistently.
     */
    fun setHourMovementAngle(value: Float) {
        hourMovementAngle = value
        minuteMovementAngle = hourMovementAngle * 12
    }

    fun setMinuteMovementAngle(value: Float) {
        minuteMovementAngle = value
        hourMovementAngle = minuteMovementAngle / 12
    }
    private fun toRad(deg: Float): Float {
        return (deg * PI / 180).toFloat()
    }

    private fun toDegree(rad: Float): Float {
        return (180 * rad / PI).toFloat()
    }
    /**
     * Minutes since the 0° position: a 75° hour angle gives 150, that is 2:30.
     */
    fun getTime(): Int {
        return (hourHand.angle/0.5).toInt()
    }

    fun setTime(value: Int) {
        // 150 gives an hour angle of 75° and a minute angle of (150 % 60)·6 = 180°; no invalidate
        // is issued here.
        val handHourAngle = value*0.5f
        val handMinuteAngle = (value%60)*6.0f
        hourHand.angle = handHourAngle
        minuteHand.angle = handMinuteAngle
    }

    /**
     * A resource id, which takes effect at the next initClock.
     */
    fun setLevelColor(color: Int) {
        levelColor = color
    }

    /**
     * Steps one hour-hand increment. Example: 75° + 0.5° = 75.5°; 75.5 % 30 = 15.5, giving 31
     * minutes and 186°. Kotlin's % keeps the sign, so negative angles give negative minute angles.
     */
    fun moveHands(clockwise: Boolean) {
        var moveAngle = hourMovementAngle
        if(!clockwise)
            moveAngle = -moveAngle
        val newHourAngle = hourHand.angle + moveAngle
        hourHand.angle = newHourAngle
        // minute hand position follows from the hour hand within the current hour
        minuteHand.angle = (newHourAngle%30/0.5f)*6
        invalidate()
    }

    /**
     * Also drops any current selection, so a drag in progress stops moving.
     */
    fun disableHands() {
        isMovementDisabled = true
        isHourHandSelected = false
        isMinuteHandSelected = false
    }

    fun enableHands() {
        isMovementDisabled = false
    }

    fun disableDashLines() {
        dashLinesDisabled = true
    }

    fun enableDashLines() {
        dashLinesDisabled = false
    }

    fun areDashLinesDisabled(): Boolean {
        return dashLinesDisabled
    }

    fun disableHelpingDashLines() {
        helpingDashLinesDisabled = true
    }

    fun enableHelpingDashLines() {
        helpingDashLinesDisabled = false
    }

    fun disableMinuteHand() {
        isMinuteHandEnabled = false
    }

    fun enableMinuteHand() {
        isMinuteHandEnabled = true
    }

    fun disableHourHand() {
        isHourHandEnabled = false
    }

    fun enableHourHand() {
        isHourHandEnabled = true
    }

    /**
     * Consumes every key event without acting on it.
     */
    override fun onKey(v: View?, dir: Int, event: KeyEvent?): Boolean {
        return true
    }
}
