package com.app.cifernik.analogClock.clockHand

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * A hand from (startX, startY), turned by angle degrees clockwise from 12.
 */
abstract class ClockHand(
    var startX: Float,
    var startY: Float,
    angle: Float,
    var length: Float,
    var touchRadius: Float
) {
    // Kept within 0 <= angle < 360, so a hand turned back past 12 still reads as a time.
    var angle: Float = 0f
        set(value) {
            field = ((value % 360) + 360) % 360
        }

    init {
        this.angle = angle
    }

    val endX: Float
        get() = startX + sin(angle * PI / 180).toFloat() * length

    val endY: Float
        get() = startY - cos(angle * PI / 180).toFloat() * length

    /**
     * True inside the grab circle of touchRadius around the hand's tip.
     */
    fun isTouched(x: Float, y: Float): Boolean {
        return hypot(x - endX, y - endY) <= touchRadius
    }
}
