/*
 * Runs a clock-reading level in which a time given as a Slovak phrase must be set on an analog
 * clock fragment, or, in edit mode, is built from two spinners and shown on a half-size clock.
 * Times are minutes after twelve in the range 0–720 and are turned into text through timeMap. The
 * clock fragment is added in onCreate and only fetched in onStart, so clock calls rely on onStart
 * having run outside OPTION mode. A good answer sets off a chain of animations whose listener
 * callbacks load the next task or end the check, and may switch the level to OPTION mode.
 */
package com.app.cifernik.levels

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.app.cifernik.R
import com.app.cifernik.analogClock.AnalogClockFragment
import java.util.Locale
import kotlin.random.Random

class Level1Activity : LevelActivity(), Animation.AnimationListener {
    private lateinit var textAppearAnim :Animation
    private lateinit var textDisappearAnim :Animation
    /**
     * Holds the times already asked in the current run so that generateTaskByLevel does not repeat
     * them; resetLevelSpecificParams empties it.
     */
    private lateinit var generatedTimeSet :MutableSet<Int>

    private lateinit var timePickerLayout :LinearLayout
    private lateinit var partPicker : Spinner
    private lateinit var numberPicker : Spinner
    private lateinit var timeTextView : TextView

    private lateinit var editSpaceView : View

    /**
     * Keys step by 15 minutes, and both 0 and 720 map to twelve o'clock, so a 12 picked in the
     * spinners still finds text; for example 135 is 2 hours 15 minutes.
     */
    private val timeMap: Map<Int, String> = mapOf(
            0 to "dvanásť hodín",
            60 to "jedna hodina",
            120 to "dve hodiny",
            180 to "tri hodiny",
            240 to "štyri hodiny",
            300 to "päť hodín",
            360 to "šesť hodín",
            420 to "sedem hodín",
            480 to "osem hodín",
            540 to "deväť hodín",
            600 to "desať hodín",
            660 to "jedenásť hodín",
            720 to "dvanásť hodín",
            30 to "pol jednej",
            90 to "pol druhej",
            150 to "pol tretej",
            210 to "pol štvrtej",
            270 to "pol piatej",
            330 to "pol šiestej",
            390 to "pol siedmej",
            450 to "pol ôsmej",
            510 to "pol deviatej",
            570 to "pol desiatej",
            630 to "pol jedenástej",
            690 to "pol dvanástej",
            15 to "štvrť na jednu",
            75 to "štvrť na dve",
            135 to "štvrť na tri",
            195 to "štvrť na štyri",
            255 to "štvrť na päť",
            315 to "štvrť na šesť",
            375 to "štvrť na sedem",
            435 to "štvrť na osem",
            495 to "štvrť na deväť",
            555 to "štvrť na desať",
            615 to "štvrť na jedenásť",
            675 to "štvrť na dvanásť",
            45 to "trištvrte na jednu",
            105 to "trištvrte na dve",
            165 to "trištvrte na tri",
            225 to "trištvrte na štyri",
            285 to "trištvrte na päť",
            345 to "trištvrte na šesť",
            405 to "trištvrte na sedem",
            465 to "trištvrte na osem",
            525 to "trištvrte na deväť",
            585 to "trištvrte na desať",
            645 to "trištvrte na jedenásť",
            705 to "trištvrte na dvanásť")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level1)
        LEVEL_CURRENT_STEP = getString(R.string.level1CurrentStep)
        LEVEL_IS_DONE = getString(R.string.level1IsDone)
        NUMBER_OF_STEPS = 10
        NEXT_LEVEL_IS_OPEN = getString(R.string.level2IsOpen)
        LEVEL_NUMBER = 1
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.analogClockPlaceholder, AnalogClockFragment())
        ft.commit()
        initLevel()
        generatedTimeSet = mutableSetOf()
    }

    override fun findLevelSpecificViews() {
        timePickerLayout = findViewById(R.id.timePickerLayout)
        partPicker = findViewById(R.id.partPicker)
        numberPicker = findViewById(R.id.numberPicker)
        timeTextView = findViewById(R.id.timeTextView)
        allViewsToAnimate += listOf(timeTextView, numberPicker, partPicker)
        scaleLeftView = findViewById(R.id.scaleLeftView)
        scaleRightView = findViewById(R.id.scaleRightView)
        editSpaceView = findViewById(R.id.editSpaceView)
    }

    override fun initLevelSpecificAnim() {
        textAppearAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        textDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        // Only the disappear animation reports back here; the end of textAppearAnim is never
        // handled.
        textDisappearAnim.setAnimationListener(this)

        solutionStartAnim.setAnimationListener(this)
        solutionEndAnim.setAnimationListener(this)
    }

    override fun setLevelSpecificListeners() {
        // Empty
    }

    override fun onStart() {
        super.onStart()
        // In OPTION mode analogClock is not assigned here, so the later clock calls depend on it
        // being set elsewhere.
        if (levelMode != LevelMode.OPTION) {
            val fragment = this.supportFragmentManager.findFragmentById(R.id.analogClockPlaceholder)
            analogClock = fragment as AnalogClockFragment
            // 60 minutes puts the hands at one o'clock before any task is shown.
            analogClock.setTime(60)
        }
        setLevelColor(R.color.red)
        progressBarView.setSize(NUMBER_OF_STEPS)
        setTimePickers()
        enableStartMode()
    }

    override fun setLevelSpecificPlayModeLayout() {
        scaleAnalogClock(1.0f, true)
        analogClock.enableUserInput()
        timePickerLayout.visibility = View.GONE
        editSpaceView.visibility = View.GONE
        if (levelMode == LevelMode.OWN_TASK) {
            // Own-task mode starts the hands at a random minute from 0 to 719 so the answer is not
            // already set.
            analogClock.setTime(Random.nextInt(720))
        }
    }

    override fun setLevelSpecificEditModeLayout() {
        // Edit mode shows the clock at half scale and read-only, because the spinners drive it
        // instead of the user.
        scaleAnalogClock(0.5f, false)
        analogClock.disableUserInput()
        levelLayout.visibility = View.VISIBLE
        editSpaceView.visibility = View.VISIBLE
        timePickerLayout.visibility = View.VISIBLE
    }

    override fun setLevelSpecificOptionModeLayout() {
        // Empty
    }

    private fun setTimePickers() {
        createAdapter(partPicker, R.array.parts_array, ::showSelectedTime)
        createAdapter(numberPicker, R.array.number_array, ::showSelectedTime)
    }

    private fun showSelectedTime() {
        val part = when(partPicker.selectedItem) {
            getString(R.string.quarter) -> 15
            getString(R.string.half) -> 30
            getString(R.string.threeQuarters) -> 45
            else -> 60
        }
        // The number spinner gives the next hour and part gives the minutes; for example number 3
        // with quarter gives (3-1)*60+15 = 135, while number 3 with the default part of 60 gives
        // 180, three o'clock.
        answerTime = (numberPicker.selectedItem.toString().toInt() - 1) * 60 + part
        val timeName = timeMap[answerTime].toString()
        timeTextView.text = timeName.toUpperCase(Locale.ROOT)
        analogClock.setTimeWithAnimation(answerTime, 0)
    }

    override fun generateTaskByLevel() {
        // Steps 0 to 5 ask whole and half hours; later steps ask quarter and three-quarter times.
        answerTime =  if (sp.getInt(LEVEL_CURRENT_STEP, 0) <= 5) {getRandomTimeEasy()}
        else {getRandomTimeHard()}
        // Calls itself until it draws an unused time; each pool holds 24 values.
        if(generatedTimeSet.contains(answerTime)) generateTaskByLevel()
        else {
            generatedTimeSet.add(answerTime)
            updateTimeTextView()
        }
    }

    /**
     * Multiples of 30 from 0 to 690.
     */
    private fun getRandomTimeEasy() = Random.nextInt(24)*30

    /**
     * Times from 15 to 705 that fall at a quarter or three quarters of an hour, such as 45 or 75.
     */
    private fun getRandomTimeHard() = Random.nextInt(24)*30+15

    private fun updateTimeTextView() {
        val timeName = timeMap[answerTime].toString()
        timeTextView.text = timeName.toUpperCase(Locale.ROOT)
        timeTextView.startAnimation(textAppearAnim)
    }

    override fun generateTaskRandom() {
        // Either pool with equal chance, and with no check against repeats.
        answerTime = if (Random.nextInt(2) == 0) getRandomTimeEasy()
        else getRandomTimeHard()
        updateTimeTextView()
    }

    override fun checkSolution() {
        disableCheckBtn()
        analogClock.disableUserInput()
        // The modulo makes 720 from the spinners match a clock reading of 0.
        if (analogClock.getTime() == answerTime % 720) {
            onGoodSolution()
        }
        else onBadSolutionCommon()
    }

    override fun resetLevelSpecificParams() {
        this.generatedTimeSet = mutableSetOf()
    }

    ///////////
    // Animation related methods
    private fun onGoodSolution() {
        onGoodSolutionCommon()
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        // The text animates out, which leads to the next task, only while the step count is within
        // NUMBER_OF_STEPS and the level is not yet marked done.
        if (currentStep <= NUMBER_OF_STEPS && !sp.getBoolean(LEVEL_IS_DONE, false)) {
            timeTextView.startAnimation(textDisappearAnim)
        }
    }

    override fun onAnimationStart(animation: Animation?) {
        // Empty
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Matching is by animation instance, so each loaded animation object takes its own branch.
        when (animation) {
            textDisappearAnim -> {
                if (levelMode == LevelMode.PLAY) {
                    // New tasks are drawn only in PLAY mode; other modes keep the current text.
                    generateTaskByLevel()
                }
            }
            // The solution icon runs its two animations in turn, and only the end of the second
            // finishes the check.
            solutionStartAnim -> solutionIcon.startAnimation(solutionEndAnim)
            solutionEndAnim -> endCheckSolutionAnim()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // Empty
    }

    private fun endCheckSolutionAnim() {
        // Check button and clock input were disabled in checkSolution and come back only after the
        // icon animation ends.
        enableCheckBtn()
        analogClock.enableUserInput()
        // Change mode
        if(solutionIcon.contentDescription == CONTENT_DESCRIPTION_GOOD) {
            checkIfNextLevelShouldBeOpen()
            if (sp.getBoolean(LEVEL_IS_DONE, false)) {
                changeMode(LevelMode.OPTION, true)
            }
        }
    }
}
