/*
 * Runs level 3 of the clock game: the player reads an hour addition or subtraction problem and
 * turns the analog clock's hour hand to the answer. Times are kept in minutes, so an answer of h
 * hours is stored in answerTime as h * 60. In play mode, generateTaskByLevel picks one of four
 * generators by the saved step, and generatedProblemSet stops any triple from repeating. Edit mode
 * builds the problem from three spinners and animates the clock to the answer. Animation listeners
 * chain the flow: the solution icon's start and end animations lead to endCheckSolutionAnim, and
 * the text fade-out leads to the next task.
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
import kotlin.random.Random

class Level3Activity : LevelActivity(), Animation.AnimationListener {

    private lateinit var taskTextView: TextView
    private lateinit var equationPickerLayout: LinearLayout
    private lateinit var number1Picker: Spinner
    private lateinit var number2Picker: Spinner
    private lateinit var signPicker: Spinner
    private lateinit var editSpaceView: View
    private lateinit var textAppearAnim: Animation
    private lateinit var textDisappearAnim: Animation
    /**
     * Holds (first number, second number, sign) triples already shown, which the generators check
     * to avoid repeats. It is emptied again by resetLevelSpecificParams.
     */
    private lateinit var generatedProblemSet: MutableSet<Triple<Int, Int, String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level3)

        LEVEL_CURRENT_STEP = getString(R.string.level3CurrentStep)
        LEVEL_IS_DONE = getString(R.string.level3IsDone)
        NUMBER_OF_STEPS = 10
        NEXT_LEVEL_IS_OPEN = getString(R.string.level4IsOpen)
        LEVEL_NUMBER = 3

        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.analogClockPlaceholder, AnalogClockFragment())
        ft.commit()

        initLevel()
        generatedProblemSet = mutableSetOf()
    }

    override fun findLevelSpecificViews() {
        taskTextView = findViewById(R.id.taskTextView)
        equationPickerLayout = findViewById(R.id.equationPickerLayout)
        number1Picker = findViewById(R.id.number1Picker)
        number2Picker = findViewById(R.id.number2Picker)
        signPicker = findViewById(R.id.signPicker)
        // The task text and all three spinners join the base class's shared list of animated
        // views.
        allViewsToAnimate += listOf(taskTextView, number1Picker, number2Picker, signPicker)
        scaleLeftView = findViewById(R.id.scaleLeftView)
        scaleRightView = findViewById(R.id.scaleRightView)
        editSpaceView = findViewById(R.id.editSpaceView)
    }

    override fun initLevelSpecificAnim() {
        textAppearAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        textDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        // This activity listens only to the fade-out and the two solution animations, because
        // onAnimationEnd acts on those three. The appear animation needs no listener.
        textDisappearAnim.setAnimationListener(this)
        solutionStartAnim.setAnimationListener(this)
        solutionEndAnim.setAnimationListener(this)
    }

    override fun setLevelSpecificListeners() {}

    override fun onStart() {
        super.onStart()

        // The clock fragment is looked up and set to 3 o'clock (3 * 60 = 180 minutes) only outside
        // option mode.
        if (levelMode != LevelMode.OPTION) {
            val fragment = supportFragmentManager
                .findFragmentById(R.id.analogClockPlaceholder)
            analogClock = fragment as AnalogClockFragment
            analogClock.setTime(3 * 60)
        }
        setLevelColor(R.color.mustard)
        progressBarView.setSize(NUMBER_OF_STEPS)
        analogClock.disableMinuteHand()
        // A 30-degree step is one hour on a 12-hour dial (360 / 12), so the hour hand moves a
        // whole hour at a time.
        analogClock.setHourMovementAngle(30f)
        enableStartMode()
    }

    override fun setLevelSpecificPlayModeLayout() {
        scaleAnalogClock(1f, true)
        analogClock.enableUserInput()
        equationPickerLayout.visibility = View.GONE
        editSpaceView.visibility = View.GONE

        // In own-task mode the clock starts at a random whole hour from 0 to 23, given in minutes.
        if (levelMode == LevelMode.OWN_TASK) analogClock.time = Random.nextInt(24) * 60
    }

    override fun generateTaskRandom() {
        // Both operands fall in 1..12.
        val number1 = Random.nextInt(12) + 1
        val number2 = Random.nextInt(12) + 1

        if (Random.nextInt(2) == 0) {
            answerTime = (number1 + number2) * 60
            taskTextView.text = this.getString(R.string.wordTask, number1, "+", number2)
        } else {
            // A subtraction that would drop to zero or below wraps around the dial. For example, 3
            // - 5 gives 3 + 12 - 5 = 10 hours (600 minutes), and 5 - 5 gives 12 hours (720
            // minutes).
            answerTime =
                if (number1 > number2) (number1 - number2) * 60 else (number1 + 12 - number2) * 60
            taskTextView.text = this.getString(R.string.wordTask, number1, "-", number2)
        }
    }

    override fun generateTaskByLevel() {
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        // Steps 0 to 2 give easy additions, 3 to 4 easy subtractions, 5 to 7 additions past 12,
        // and 8 and up wrapping subtractions.
        if (currentStep < 3) {
            generateAddTaskEasy()
        } else if (currentStep < 5) {
            generateSubtractTaskEasy()
        } else if (currentStep < 8) {
            generateAddTaskHard()
        } else {
            generateSubtractTaskHard()
        }
        taskTextView.startAnimation(textAppearAnim)
    }

    private fun generateAddTaskEasy() {
        val addend1 = Random.nextInt(11) + 1
        // The second addend is in 1..(12 - addend1), so the sum never passes 12. For example,
        // addend1 = 11 forces addend2 = 1.
        val addend2 = Random.nextInt(12 - addend1) + 1
        answerTime = (addend1 + addend2) * 60

        // A duplicate draw recurses for a new pair. answerTime is overwritten on each try, so it
        // always matches the text that is finally shown.
        if (generatedProblemSet.contains(Triple(addend1, addend2, "+"))) {
            generateAddTaskEasy()
        } else {
            generatedProblemSet.add(Triple(addend1, addend2, "+"))
            taskTextView.text = this.getString(R.string.wordTask, addend1, "+", addend2)
        }
    }

    private fun generateAddTaskHard() {
        val addend1 = Random.nextInt(12) + 1
        val minAddend2 = 13 - addend1
        // The second addend is in (13 - addend1)..12, so the sum is always 13 to 24. For example,
        // addend1 = 5 gives 8..12 and sums of 13..17.
        val addend2 = Random.nextInt(13 - minAddend2) + minAddend2
        answerTime = (addend1 + addend2) * 60

        if (generatedProblemSet.contains(Triple(addend1, addend2, "+"))) {
            generateAddTaskHard()
        } else {
            generatedProblemSet.add(Triple(addend1, addend2, "+"))
            taskTextView.text = this.getString(R.string.wordTask, addend1, "+", addend2)
        }
    }

    private fun generateSubtractTaskEasy() {
        val minuend = Random.nextInt(11) + 2
        // The subtrahend is in 1..(minuend - 1), so the result is always 1 to 11 hours.
        val subtrahend = Random.nextInt(minuend - 1) + 1
        answerTime = (minuend - subtrahend) * 60

        if (generatedProblemSet.contains(Triple(minuend, subtrahend, "-"))) {
            generateSubtractTaskEasy()
        } else {
            generatedProblemSet.add(Triple(minuend, subtrahend, "-"))
            taskTextView.text = this.getString(R.string.wordTask, minuend, "-", subtrahend)
        }
    }

    private fun generateSubtractTaskHard() {
        val minuend = Random.nextInt(12) + 1
        // The subtrahend is in minuend..12. For example, minuend 4 allows 4..12.
        val subtrahend = Random.nextInt(13 - minuend) + minuend
        // The subtrahend is not smaller than the minuend, so the result wraps around the 12-hour dial
        answerTime = (minuend + 12 - subtrahend) * 60

        if (generatedProblemSet.contains(Triple(minuend, subtrahend, "-"))) {
            generateSubtractTaskHard()
        } else {
            generatedProblemSet.add(Triple(minuend, subtrahend, "-"))
            taskTextView.text = this.getString(R.string.wordTask, minuend, "-", subtrahend)
        }
    }

    override fun setLevelSpecificOptionModeLayout() {
        createTaskBtn.setImageResource(R.drawable.yellow_edit_clock)
        generateTaskBtn.setImageResource(R.drawable.yellow_next_task_clock)
    }

    override fun setLevelSpecificEditModeLayout() {
        scaleAnalogClock(0.5f, false)
        analogClock.disableUserInput()
        levelLayout.visibility = View.VISIBLE
        equationPickerLayout.visibility = View.VISIBLE
        editSpaceView.visibility = View.VISIBLE
        setEquationPickers()
    }

    private fun setEquationPickers() {
        createAdapter(number1Picker, R.array.number_array) { updateEquationTask() }
        createAdapter(number2Picker, R.array.number_array) { updateEquationTask() }
        createAdapter(signPicker, R.array.signs_array) { updateEquationTask() }
    }

    private fun updateEquationTask() {
        // The spinner entries must parse as integers, or toInt throws NumberFormatException.
        val number1 = number1Picker.selectedItem.toString().toInt()
        val number2 = number2Picker.selectedItem.toString().toInt()
        val sign = signPicker.selectedItem

        // Addition is taken modulo 12 here, so 7 + 5 gives 0. Subtraction wraps in the same way as
        // generateTaskRandom.
        answerTime = when (sign) {
            "+" -> (number1 + number2) % 12
            else -> if (number1 > number2) number1 - number2 else number1 + 12 - number2
        }
        answerTime *= 60
        taskTextView.text = this.getString(R.string.wordTask, number1, sign, number2)

        analogClock.setTimeWithAnimation(answerTime, 200L)
    }

    override fun checkSolution() {
        disableCheckBtn()
        analogClock.disableUserInput()

        // The answer is compared modulo 720 minutes, so sums past 12 land on the dial. For
        // example, 8 + 9 = 17 hours = 1020 minutes, which reduces to 300, the 5 o'clock position.
        if (analogClock.time == answerTime % 720) {
            onGoodSolution()
        } else {
            onBadSolutionCommon()
        }
    }

    override fun resetLevelSpecificParams() {
        // Clearing the set lets previously used problems appear again.
        generatedProblemSet = mutableSetOf()
    }

    private fun onGoodSolution() {
        onGoodSolutionCommon()
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        // The text fade-out runs only while the level is unfinished. Its end then generates the
        // next task in play mode.
        if (currentStep <= NUMBER_OF_STEPS
            && !sp.getBoolean(LEVEL_IS_DONE, false)
        ) {
            taskTextView.startAnimation(textDisappearAnim)
        }
    }

    private fun endCheckSolutionAnim() {
        // Input is disabled in checkSolution and restored here, after the solution icon's
        // animations finish.
        enableCheckBtn()
        analogClock.enableUserInput()
        // A correct answer is recognised by the content description on the solution icon.
        if (solutionIcon.contentDescription == CONTENT_DESCRIPTION_GOOD) {
            checkIfNextLevelShouldBeOpen()
            if (sp.getBoolean(LEVEL_IS_DONE, false)) {
                // Once the level is marked done, the activity switches to option mode.
                changeMode(LevelMode.OPTION, true)
            }
        }
    }

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // The animation instances are distinguished by equality, so each stored field maps to its
        // own follow-up step.
        when (animation) {
            textDisappearAnim -> {
                if (levelMode == LevelMode.PLAY) {
                    generateTask()
                }
            }
            solutionStartAnim -> solutionIcon.startAnimation(solutionEndAnim)
            solutionEndAnim -> endCheckSolutionAnim()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
