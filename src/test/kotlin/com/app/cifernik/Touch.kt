package com.app.cifernik

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.cifernik.analogClock.AnalogClockView
import com.app.cifernik.analogClock.clockHand.ClockHand
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the main looper, its clock and so the view animations run on for ms milliseconds. */
fun idle(ms: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

fun prefs(context: Context) = context.getSharedPreferences("cifernik", Context.MODE_PRIVATE)

/** A finger's tap on the middle of the view: down, then up. */
fun tap(view: View) {
    touch(view, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f)
    touch(view, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f)
    idle()
}

fun touch(view: View, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    val event = MotionEvent.obtain(now, now, action, x, y, 0)
    view.dispatchTouchEvent(event)
    event.recycle()
}

/** Reads a private field, where the test needs what a child reads off the screen. */
fun <T> field(owner: Any, name: String): T {
    var type: Class<*>? = owner.javaClass
    while (type != null) {
        try {
            val found = type.getDeclaredField(name)
            found.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return found.get(owner) as T
        } catch (e: NoSuchFieldException) {
            type = type.superclass
        }
    }
    throw NoSuchFieldException(name)
}

fun answer(level: Activity): Int = field(level, "answerTime")

fun canvas(activity: Activity): AnalogClockView = activity.findViewById(R.id.analogCanvas)

/**
 * A finger that takes the hand at its tip and turns it round the centre by the given degrees
 * (clockwise when positive), in moves of at most 30 degrees, then lets go.
 */
fun dragHand(canvas: AnalogClockView, handName: String, degrees: Float) {
    val hand: ClockHand = field(canvas, handName)
    var angle = hand.angle
    touch(canvas, MotionEvent.ACTION_DOWN, hand.endX, hand.endY)
    var left = degrees
    while (left != 0f) {
        val step = left.coerceIn(-30f, 30f)
        angle += step
        left -= step
        val rad = Math.toRadians(angle.toDouble())
        touch(canvas, MotionEvent.ACTION_MOVE, hand.startX + (Math.sin(rad) * hand.length).toFloat(),
            hand.startY - (Math.cos(rad) * hand.length).toFloat())
    }
    touch(canvas, MotionEvent.ACTION_UP, hand.startX, hand.startY)
    idle()
}

/** Drags the minute hand the shorter way round until the clock reads the time (mod 12 hours). */
fun setAnalogClock(activity: Activity, minutes: Int) {
    val clock = canvas(activity)
    val difference = Math.floorMod(minutes - clock.getTime() + 360, 720) - 360
    dragHand(clock, "minuteHand", difference * 6f)
}

fun check(level: Activity) {
    tap(level.findViewById(R.id.checkIcon))
    idle(1000)
}

/** The resource an image view shows. */
fun image(view: ImageView): Int = shadowOf(view.drawable).createdFromResId

/** A level stored done at its last step, opened after the menu as the app does. */
fun <T : Activity> finishedLevel(type: Class<T>, number: Int): T {
    prefs(launch(MainActivity::class.java)).edit().putBoolean("level${number}IsDone", true)
        .putInt("level${number}CurrentStep", 10).commit()
    return launch(type)
}

fun solution(level: Activity): CharSequence = level.findViewById<ImageView>(R.id.solutionIcon).contentDescription

/** The drawable of every progress step, as resource ids. */
fun progressSteps(level: Activity): List<Int> {
    val bar = level.findViewById<LinearLayout>(R.id.progressBarView)
    return (0 until bar.childCount).map { image(bar.getChildAt(it) as ImageView) }
}

/** Drags the hour hand the shorter way round in whole hours until the clock reads the hour. */
fun setHourHand(activity: Activity, minutes: Int) {
    val clock = canvas(activity)
    val hours = Math.floorMod((minutes - clock.getTime()) / 60 + 6, 12) - 6
    dragHand(clock, "hourHand", hours * 30f)
}
