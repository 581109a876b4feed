/*
 * Runs level 4 of a clock game, where a word problem gives a time plus or minus some minutes and
 * the player sets the result on an analog clock. Times are ints counting minutes from midnight,
 * and the random generators or the edit-mode controls write the expected result into answerTime,
 * which checkSolution then compares with the analog clock. Chained animations control the order of
 * events: a correct answer fades the task out, and the end of that fade creates the next task. In
 * edit mode, the digital clock, duration slider and radio buttons build a custom task instead.
 */
package com.app.cifernik.levels

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.app.cifernik.R
import com.app.cifernik.analogClock.AnalogClockFragment
import com.app.cifernik.digitalClock.DigitalClockFragment
import com.google.android.material.slider.Slider
import java.text.NumberFormat
import java.util.Currency
import kotlin.random.Random

class Level4Activity : LevelActivity(), Animation.AnimationListener {

    /**
     * Has this activity as its listener, so the end of this fade is the moment the next play-mode
     * task is generated.
     */
    private lateinit var textDisappearAnim: Animation
    private lateinit var textAppearAnim: Animation

    private lateinit var taskTextView: TextView
    private lateinit var taskTextViewEdit: TextView

    private lateinit var editLayout: LinearLayout
    private lateinit var radioButtonStart: AppCompatRadioButton
    private lateinit var radioButtonEnd: AppCompatRadioButton
    private lateinit var radioButtonDuration: AppCompatRadioButton
    private lateinit var durationPicker: Slider

    private lateinit var radioButtonWordTaskTraining: RadioButton
    private lateinit var radioButtonWordTaskCinema: RadioButton
    private lateinit var radioButtonWordTaskMovie: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level4)

        // Preference keys and the step count used by the shared level logic, which reads the
        // current step and the done flag through sp.
        LEVEL_CURRENT_STEP = getString(R.string.level4CurrentStep)
        LEVEL_IS_DONE = getString(R.string.level4IsDone)
        NUMBER_OF_STEPS = 8
        LEVEL_NUMBER = 4

        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.analogClockPlaceholder, AnalogClockFragment())
        ft.add(R.id.editDigitalClockPlaceholder, DigitalClockFragment())
        ft.commit()

        initLevel()
    }

    override fun findLevelSpecificViews() {
        taskTextView = findViewById(R.id.taskTextView)
        taskTextViewEdit = findViewById(R.id.taskTextViewEdit)

        editLayout = findViewById(R.id.editLayout)
        radioButtonStart = findViewById(R.id.radioButtonStart)
        radioButtonEnd = findViewById(R.id.radioButtonEnd)
        radioButtonDuration = findViewById(R.id.radioButtonDuration)
        durationPicker = findViewById(R.id.durationPicker)
        radioButtonWordTaskTraining = findViewById(R.id.rbWordTaskTraining)
        radioButtonWordTaskCinema = findViewById(R.id.rbWordTaskCinema)
        radioButtonWordTaskMovie = findViewById(R.id.rbWordTaskMovie)

        // Add found views to list for showing in change mode
        allViewsToAnimate += listOf(
                taskTextView,
                taskTextViewEdit,
                radioButtonStart,
                radioButtonEnd,
                radioButtonDuration,
                durationPicker,
                radioButtonWordTaskTraining,
                radioButtonWordTaskCinema,
                radioButtonWordTaskMovie
        )
    }

    override fun initLevelSpecificAnim() {
        textAppearAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        textDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        textDisappearAnim.setAnimationListener(this)

        solutionStartAnim.setAnimationListener(this)
        solutionEndAnim.setAnimationListener(this)
    }

    override fun setLevelSpecificListeners() {
    }

    override fun onStart() {
        super.onStart()
        if (levelMode != LevelMode.OPTION) {
            analogClock =
                supportFragmentManager.findFragmentById(R.id.analogClockPlaceholder) as AnalogClockFragment
            // The value is minutes from midnight, so 240 is 4 × 60, shown as 04:00; 390 is 6 × 60
            // + 30.
            analogClock.setTime(240) // 04:00
            digitalClock =
                supportFragmentManager.findFragmentById(R.id.editDigitalClockPlaceholder) as DigitalClockFragment
            digitalClock.setTime(390) // 06:30
        }
        setLevelColor(R.color.blue)
        progressBarView.setSize(NUMBER_OF_STEPS)
        enableStartMode()
    }

    override fun setLevelSpecificPlayModeLayout() {
        editLayout.visibility = View.INVISIBLE
        // In play mode the digital clock must not drive the task, so syncing is turned off here
        // and turned back on in edit mode.
        setClockSyncEnabled(false)
        analogClock.enableUserInput()
        // Outside PLAY mode the custom task built in edit mode is shown; answerTime already holds
        // that task's answer from updateEditString.
        if (levelMode != LevelMode.PLAY) {
            taskTextView.text = taskTextViewEdit.text
        }
    }

    override fun setLevelSpecificOptionModeLayout() {
        createTaskBtn.setImageResource(R.drawable.blue_edit_clock)
        generateTaskBtn.setImageResource(R.drawable.blue_next_task_clock)
    }

    override fun setLevelSpecificEditModeLayout() {
        setClockSyncEnabled(true)
        levelLayout.visibility = View.GONE
        editLayout.visibility = View.VISIBLE
        setDurationPicker()
        updateEditString()
    }

    private fun setDurationPicker() {
        // Slider labels are formatted as whole numbers with no fraction digits, using the currency
        // from the minutes string resource; every change of the slider rebuilds the edit-mode task
        // text.
        durationPicker.setLabelFormatter { value: Float ->
            val format = NumberFormat.getCurrencyInstance()
            format.maximumFractionDigits = 0
            format.currency = Currency.getInstance(getString(R.string.minutes))
            format.format(value.toDouble())
        }
        durationPicker.addOnChangeListener { _: Slider?, _: Float, _: Boolean -> updateEditString() }
    }

    override fun checkSolution() {
        disableCheckBtn()
        analogClock.disableUserInput()
        // The analog clock is compared modulo 720 because it shows only 12 hours; this also folds
        // add results past midnight, e.g. 23:30 + 90 = 1500, and 1500 % 720 = 60, which is 01:00.
        if (analogClock.time == answerTime % 720)
            onGoodSolution()
        else
            onBadSolutionCommon()
    }

    override fun resetLevelSpecificParams() {}

    private fun onGoodSolution() {
        onGoodSolutionCommon()

        // Starting disappear anim only if current step does not exceed max and level is not done
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        val levelIsDone = sp.getBoolean(LEVEL_IS_DONE, false)
        // Reads the step after the common good-solution handling; the fade, and through it the
        // next task, starts only while the step is within NUMBER_OF_STEPS and the level is not
        // marked done.
        if (currentStep <= NUMBER_OF_STEPS && !levelIsDone)
            taskTextView.startAnimation(textDisappearAnim)
    }

    override fun generateTaskByLevel() {
        // The default of 0 is below 7, so it falls into the hard add branch, as do steps 5 and 6;
        // step 7 and above get hard subtract.
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)

        // Easy add
        if (currentStep == 1)
            generateAddTaskEasy()
        // Easy subtract
        else if (currentStep == 2)
            generateSubtractTaskEasy()
        // Medium add
        else if (currentStep == 3)
            generateAddTaskMedium()
        // Medium subtract
        else if (currentStep == 4)
            generateSubtractTaskMedium()
        // Hard add
        else if (currentStep < 7)
            generateAddTaskHard()
        // Hard subtract
        else
            generateSubtractTaskHard()

        taskTextView.startAnimation(textAppearAnim)
    }

    override fun generateTaskRandom() {
        when (Random.nextInt(6)) {
            0 -> generateAddTaskEasy()
            1 -> generateAddTaskMedium()
            2 -> generateSubtractTaskEasy()
            3 -> generateSubtractTaskMedium()
            4 -> generateAddTaskHard()
            5 -> generateSubtractTaskHard()
        }
    }

    /**
     * Keeps the result inside the start hour: minutes is 0..39 and duration is 20..(59 − minutes),
     * e.g. minutes 10 gives duration 20..49, so the result minute is 30..59.
     */
    private fun generateAddTaskEasy() {
        val minDuration = 20
        val minutes = Random.nextInt(0, 60 - minDuration)
        val hours = (Random.nextInt(24) * 60)
        val startTime = hours + minutes
        val duration = (Random.nextInt((60 - minutes) - minDuration) + minDuration)
        answerTime = startTime + duration

        generateTaskString(startTime, duration, true)
    }

    private fun generateAddTaskMedium() {
        val minutes = Random.nextInt(0, 60)
        // minDuration is max(60 − minutes, 20), so the sum always reaches or passes the next hour;
        // e.g. minutes 15 gives duration 45..60 and result minute 60..75, and minutes 50 gives
        // duration 20..60.
        val minDuration = if (60 - minutes >= 20) 60 - minutes else 20
        val hours = (Random.nextInt(24) * 60)
        val startTime = hours + minutes
        val duration = (Random.nextInt((61 - minDuration)) + minDuration)
        answerTime = startTime + duration

        generateTaskString(startTime, duration, true)
    }

    private fun generateAddTaskHard() {
        // Difficult add task(add 61...120 minutes)
        val minutes = Random.nextInt(0, 60)
        val minDuration = 61
        val hours = (Random.nextInt(24) * 60)
        val startTime = hours + minutes
        // nextInt(60) + 61 gives 61..120 minutes; the result may pass 1440, which the % 720 in
        // checkSolution absorbs.
        val duration = (Random.nextInt(60) + minDuration)
        answerTime = startTime + duration

        generateTaskString(startTime, duration, true)
    }

    private fun generateSubtractTaskEasy() {
        // Easy subtract task(subtract 20...59 minutes)
        val minDuration = 20
        val minutes = Random.nextInt(minDuration, 60)
        val hours = (Random.nextInt(24) * 60)
        val endTime = hours + minutes
        // The duration is 20..minutes, so the result stays in the same hour and never drops below
        // that hour's start.
        val duration = (Random.nextInt(minutes + 1 - minDuration) + minDuration)
        answerTime = endTime - duration
        // Correcting of answer
        if (answerTime < 0) answerTime += 1440 //60*24

        generateTaskString(endTime, duration, false)
    }

    private fun generateSubtractTaskMedium() {
        // Middle difficult subtract task(subtract 20...60 minutes)
        val minutes = Random.nextInt(0, 60)
        // minDuration is max(minutes + 1, 20), so the result always falls back into an earlier
        // hour; e.g. minutes 30 gives duration 31..60.
        val minDuration = if (minutes + 1 >= 20) minutes + 1 else 20
        val hours = (Random.nextInt(24) * 60)
        val endTime = hours + minutes
        val duration = (Random.nextInt(60 - minDuration + 1) + minDuration)
        answerTime = endTime - duration
        // Correcting of answer
        if (answerTime < 0) {
            answerTime += 1440
        }

        generateTaskString(endTime, duration, false)
    }

    private fun generateSubtractTaskHard() {
        // Difficult subtract task(subtract 61...120 minutes)
        val minutes = Random.nextInt(0, 60)
        val minDuration = 61
        val hours = (Random.nextInt(24) * 60)
        val endTime = hours + minutes
        val duration = (Random.nextInt(60) + minDuration)
        answerTime = endTime - duration
        // Correcting of answer
        if (answerTime < 0) answerTime += 1440

        generateTaskString(endTime, duration, false)
    }

    private fun generateTaskString(time: Int, duration: Int, isAddTask: Boolean) {
        // Add tasks pass the start time and subtract tasks pass the end time; both are below 1440,
        // so the hour fits in 00..23.
        val timeString = timeToDigitalString(time)
        val taskString = if (isAddTask) getRandomAddTaskString() else getRandomSubtractTaskString()
        // The chosen string resource takes the formatted time and the duration as its two format
        // arguments, and the result is parsed as HTML.
        taskTextView.text =
            Html.fromHtml(
                getString(
                    taskString,
                    timeString,
                    duration.toString()
                )
            )
    }

    private fun getRandomAddTaskString(): Int {
        return when (Random.nextInt(3)) {
            0 -> R.string.wordAddTaskTraining
            1 -> R.string.wordAddTaskMovie
            else -> R.string.wordAddTaskCinema
        }
    }

    private fun getRandomSubtractTaskString(): Int {
        return when (Random.nextInt(3)) {
            0 -> R.string.wordSubtractTaskTraining
            1 -> R.string.wordSubtractTaskMovie
            else -> R.string.wordSubtractTaskCinema
        }
    }

    /**
     * Zero-pads both parts, so 65 becomes "01:05".
     */
    private fun timeToDigitalString(time: Int): String {
        val hours = (time / 60).toString()
        val minutes = (time % 60).toString()
        val resultHour = hours.padStart(2, '0')
        val resultMinutes = minutes.padStart(2, '0')
        return "${resultHour}:${resultMinutes}"
    }

    private fun endCheckSolutionAnim() {
        enableCheckBtn()
        analogClock.enableUserInput()
        // Switches to OPTION mode only after the final check animation, when the level is marked
        // done and the last result icon was the good one.
        if (sp.getBoolean(LEVEL_IS_DONE, false) && solutionIcon.contentDescription == CONTENT_DESCRIPTION_GOOD)
            changeMode(LevelMode.OPTION, true)
    }

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // One listener serves three animations, so the branch is chosen by animation identity; the
        // solution icon runs start then end, and only after the end animation are the button and
        // clock input enabled again.
        when (animation) {
            textDisappearAnim -> {
                // Generating new task when old task disappear
                if (levelMode == LevelMode.PLAY) generateTaskByLevel()
            }
            solutionStartAnim -> {
                solutionIcon.startAnimation(solutionEndAnim)
            }
            solutionEndAnim -> {
                endCheckSolutionAnim()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    fun onRadioButtonStartEndClicked(view: View) {
        // Highlighting text of the clicked start/end radio button
        when (view.id) {
            R.id.radioButtonStart -> {
                radioButtonStart.setTextColor(Color.WHITE)
                radioButtonEnd.setTextColor(Color.BLACK)
            }
            R.id.radioButtonEnd -> {
                radioButtonEnd.setTextColor(Color.WHITE)
                radioButtonStart.setTextColor(Color.BLACK)
            }
        }
        updateEditString()
    }

    fun onRadioButtonWordTaskClicked(view: View) {
        updateEditString()
    }

    /**
     * The time argument is ignored; updateEditString reads the digital clock itself.
     */
    override fun digitalSync(time: Int) {
        updateEditString()
    }

    /**
     * The digital clock time counts as the start when the start button is checked, and as the end
     * otherwise.
     */
    private fun updateEditString() {
        val startTime = digitalClock.time
        val duration = durationPicker.value.toInt()
        if (radioButtonStart.isChecked) {
            answerTime = startTime + duration
            generateTaskStringEdit(startTime, duration, true)
        } else {
            // E.g. end 00:10 with a 30 minute duration gives −20, wrapped to 1420, which is 23:40.
            answerTime = startTime - duration
            if (answerTime < 0) {
                answerTime += 1440
            }
            generateTaskStringEdit(startTime, duration, false)
        }
    }

    private fun generateTaskStringEdit(time: Int, duration: Int, isAddTask: Boolean) {
        val timeString = timeToDigitalString(time)
        val taskString = if (isAddTask) getAddTaskStringEdit() else getSubtractTaskStringEdit()
        taskTextViewEdit.text =
            Html.fromHtml(
                getString(
                    taskString,
                    timeString,
                    duration.toString()
                )
            )
    }

    private fun getAddTaskStringEdit(): Int {
        // Cinema is the fallback whenever neither the training nor the movie option is checked.
        return if (radioButtonWordTaskTraining.isChecked)
            R.string.wordAddTaskTraining
        else if (radioButtonWordTaskMovie.isChecked)
            R.string.wordAddTaskMovie
        else
            R.string.wordAddTaskCinema
    }

    private fun getSubtractTaskStringEdit(): Int {
        return if (radioButtonWordTaskTraining.isChecked)
            R.string.wordSubtractTaskTraining
        else if (radioButtonWordTaskMovie.isChecked)
            R.string.wordSubtractTaskMovie
        else
            R.string.wordSubtractTaskCinema
    }
}
