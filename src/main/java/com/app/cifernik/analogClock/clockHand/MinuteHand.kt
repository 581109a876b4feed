/*
 * Minute hand; its tip, angle wrapping and grab circle come from ClockHand.
 */
package com.app.cifernik.analogClock.clockHand

class MinuteHand(startX: Float, startY: Float, angle: Float, length: Float, touchRadius: Float) :
    ClockHand(startX, startY, angle, length, touchRadius)
