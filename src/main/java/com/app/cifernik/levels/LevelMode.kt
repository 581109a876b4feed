package com.app.cifernik.levels

/**
 * PLAY solves tasks, OPTION shows the finished-level screen, EDIT composes an own task and
 * OWN_TASK solves the composed one.
 */
enum class LevelMode {
    PLAY, OPTION, EDIT, OWN_TASK
}
