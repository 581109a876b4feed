/*
 * Hour hand; its tip, angle wrapping and grab circle come from ClockHand.
 */
package com.app.cifernik.analogClock.clockHand

class HourHand(startX: Float, startY: Float, angle: Float, length: Float, touchRadius: Float) :
    ClockHand(startX, startY, angle, length, touchRadius)
