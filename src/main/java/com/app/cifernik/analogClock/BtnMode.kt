package com.app.cifernik.analogClock

/**
 * State kept in the dash-lines button's tag.
 */
enum class BtnMode {
    ENABLED, DISABLED, UNSET
}
