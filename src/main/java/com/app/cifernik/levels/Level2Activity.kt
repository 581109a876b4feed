/*
 * A level screen with an analog and a digital clock, where the user sets one clock to match the
 * time shown on the other. onCreate sets this level's stored keys and step count, adds both clock
 * fragments and calls initLevel, and onStart then looks the fragments up and enters start mode.
 * Tasks come from generateTaskByLevel in play mode or from generateTaskRandom. checkSolution
 * compares both clocks modulo 720 minutes, and onAnimationEnd chains the result animations into
 * endCheckSolutionAnim. That method moves on to the next task or, at step 6, starts the shrink,
 * swap and grow sequence that changeLayout performs by rebuilding levelLayout's children.
 */
package com.app.cifernik.levels

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.cifernik.R
import com.app.cifernik.analogClock.AnalogClockFragment
import com.app.cifernik.digitalClock.DigitalClockFragment
import kotlin.random.Random

class Level2Activity : LevelActivity(), Animation.AnimationListener {
    /**
     * Answers already given in this run. resetLevelSpecificParams replaces the set, and
     * generateTaskByLevel draws again whenever it hits a value stored here.
     */
    private lateinit var generatedTimeSet: MutableSet<Int>
    private lateinit var changeLayoutBtn: ImageView
    private lateinit var scalableAnalogClockLayout: LinearLayout
    /**
     * onAnimationEnd compares against this instance and appearLevelAnim to drive the swap: the end
     * of the shrink swaps and grows the clocks, and the end of the grow starts the next task or
     * re-enables the button.
     */
    private lateinit var disappearLevelAnim: Animation
    private lateinit var appearLevelAnim: Animation
    private lateinit var digitalClockPlaceholder: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level2)

        LEVEL_CURRENT_STEP = getString(R.string.level2CurrentStep)
        LEVEL_IS_DONE = getString(R.string.level2IsDone)
        NUMBER_OF_STEPS = 10
        NEXT_LEVEL_IS_OPEN = getString(R.string.level3IsOpen)
        LEVEL_NUMBER = 2

        supportFragmentManager.beginTransaction().apply {
            add(R.id.analogClockPlaceholder, AnalogClockFragment())
            add(R.id.digitalClockPlaceholder, DigitalClockFragment())
        }.commit()

        initLevel()

        generatedTimeSet = mutableSetOf()
    }

    override fun findLevelSpecificViews() {
        changeLayoutBtn = findViewById(R.id.changeLayoutIcon)
        scalableAnalogClockLayout = findViewById(R.id.scalableAnalogClockLayout)
        digitalClockPlaceholder = findViewById(R.id.digitalClockPlaceholder)

        // Adds the swap button to the views the base class animates together.
        allViewsToAnimate += listOf(changeLayoutBtn)
    }

    override fun initLevelSpecificAnim() {
        // Listening here lets onAnimationEnd chain the solution icon from the start animation to
        // the end animation and then into endCheckSolutionAnim.
        solutionStartAnim.setAnimationListener(this)
        solutionEndAnim.setAnimationListener(this)
        disappearLevelAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        disappearLevelAnim.setAnimationListener(this)
        appearLevelAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        appearLevelAnim.setAnimationListener(this)
    }

    override fun setLevelSpecificListeners() {
        // The button is greyed and made unclickable for the whole swap. In edit mode
        // endAppearLevelAnim re-enables it, so repeated taps cannot start overlapping swaps.
        changeLayoutBtn.setOnClickListener {
            disappearLayoutWithAnimation()
            changeLayoutBtn.startAnimation(disableBtnAnim)
            changeLayoutBtn.isClickable = false
        }
        changeLayoutBtn.isClickable = true
    }

    override fun onStart() {
        super.onStart()
        // In OPTION mode the clock references are kept as they are; otherwise both clocks are
        // fetched by container id and start at 390 minutes (6:30).
        if (levelMode != LevelMode.OPTION) {
            analogClock = supportFragmentManager.findFragmentById(R.id.analogClockPlaceholder) as AnalogClockFragment
            analogClock.time = 390
            digitalClock = supportFragmentManager.findFragmentById(R.id.digitalClockPlaceholder) as DigitalClockFragment
            digitalClock.time = 390
        }

        setLevelColor(R.color.green)
        progressBarView.setSize(NUMBER_OF_STEPS)
        analogClock.enableUserInput()
        digitalClock.enableUserInput()
        enableStartMode()
    }

    override fun setLevelSpecificPlayModeLayout() {
        changeLayoutBtn.visibility = View.INVISIBLE
        setClockSyncEnabled(false)
        if(levelMode == LevelMode.PLAY){
            setPlayModeSettings()
        } else {
            setOwnTaskModeSettings()
        }
        enableRightClockInput()
    }

    override fun setLevelSpecificOptionModeLayout() {
        changeLayoutBtn.visibility = View.INVISIBLE
        //next 2 lines show green icons on task control buttons
        createTaskBtn.setImageResource(R.drawable.green_edit_clock)
        generateTaskBtn.setImageResource(R.drawable.green_next_task_clock)
    }

    override fun setLevelSpecificEditModeLayout() {
        changeLayoutBtn.startAnimation(enableBtnAnim)
        changeLayoutBtn.isClickable = true
        levelLayout.visibility = View.VISIBLE
        changeLayoutBtn.visibility = View.VISIBLE
        setClockSyncEnabled(true)
        enableRightClockInput()
    }

    //Sets a random time on the clock the user does not answer with
    private fun setOwnTaskModeSettings() {
        // Randomizes the clock placed second, which enableRightClockInput then opens for input.
        // The digital range 0..1439 spans a day, and the analog range 0..719 spans twelve hours.
        if(isAnalogClockFirstInLayout())
            digitalClock.time = Random.nextInt(0, 1440)
        else
            analogClock.time = Random.nextInt(0, 720)
    }

    //Puts the analog clock first for steps up to 5 and the digital clock first
    //for later steps while the level is not done,
    //and resets the digital clock to 390 minutes (6:30) during the first steps
    private fun setPlayModeSettings() {

        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        val isLevelDone = sp.getBoolean(LEVEL_IS_DONE, false)

        // Example: at step 7 with the analog clock first, the layout swaps so the digital clock
        // comes first. At step 3 with the digital clock first, it swaps back. Once the level is
        // done, the order is left alone.
        if (!isLevelDone && currentStep > 5 && isAnalogClockFirstInLayout())
            changeLayout()
        else if (!isLevelDone && currentStep < 6 && !isAnalogClockFirstInLayout())
            changeLayout()

        if (currentStep < 6) {
            digitalClock.time = 390
        }
    }

    override fun generateTaskRandom() {
        // answerTime is 0..1439. A coin flip may swap the clocks, and the clock that ends up first
        // shows the task.
        answerTime = Random.nextInt(1440)
        analogClock.setDashLinesBtnModeUnset()
        if (Random.nextInt(0, 2) == 1) changeLayout()
        enableRightClockInput()
        if (isAnalogClockFirstInLayout()) {
            analogClock.setTimeWithAnimation(answerTime, 0)
        } else {
            digitalClock.setTimeWithAnimation(answerTime)
        }
    }


    private fun enableOnlyDigitalClockInput() {
        analogClock.disableUserInput()
        digitalClock.enableUserInput()
    }

    private fun enableOnlyAnalogClockInput() {
        digitalClock.disableUserInput()
        analogClock.enableUserInput()
    }

    //Up to step 5 the task is a time below 720 shown on the analog clock,
    //later it is a time from 721 to 1439 shown on the digital clock;
    //a time already given is not repeated
    override fun generateTaskByLevel() {
        val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
        // Steps 0..5 draw 0..719, later steps draw 721..1439, because nextInt excludes its upper
        // bound. A value already in generatedTimeSet makes the method call itself until it gets an
        // unused one.
        answerTime = if (currentStep <= 5) {
            Random.nextInt(0, 720)
        } else {
            Random.nextInt(721, 1440)
        }

        if(generatedTimeSet.contains(answerTime)){
            generateTaskByLevel()
        } else {
            generatedTimeSet.add(answerTime)
            enableRightClockInput()
            // The clock that shows the task follows the step, matching the order
            // setPlayModeSettings sets up.
            if (currentStep <= 5)
                analogClock.setTimeWithAnimation(answerTime, 0)
            else
                digitalClock.setTimeWithAnimation(answerTime)
        }
    }

    override fun checkSolution() {
        //disable user input in the clock the user was setting
        if(isAnalogClockFirstInLayout())
            // Locks the clock the user was setting, which is the second one, while the result
            // animates. endCheckSolutionAnim unlocks the same clock.
            digitalClock.disableUserInput()
        else
            analogClock.disableUserInput()

        disableCheckBtn()
        // Comparing modulo 720 ignores AM and PM. Example: digital 1230 (20:30) and analog 510
        // both give 510, so the answer counts as correct.
        if ((digitalClock.time % 720) == (analogClock.time % 720)) {
            onGoodSolutionCommon()
        } else {
            onBadSolutionCommon()
        }
    }

    override fun resetLevelSpecificParams() {
        generatedTimeSet = mutableSetOf()
    }

    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        if (animation == solutionStartAnim) {
            solutionIcon.startAnimation(solutionEndAnim)
        } else if (animation == solutionEndAnim) {
            endCheckSolutionAnim()
        } else if (animation == disappearLevelAnim) {
            endDisappearLevelAnim()
        } else if (animation == appearLevelAnim) {
            endAppearLevelAnim()
        }
    }

    private fun endAppearLevelAnim() {
        // After a swap, play mode moves straight on to a new task, and edit mode hands the swap
        // button back to the user.
        if (levelMode == LevelMode.PLAY) generateTaskByLevel()
        if (levelMode == LevelMode.EDIT) {
            changeLayoutBtn.startAnimation(enableBtnAnim)
            changeLayoutBtn.isClickable = true
        }
    }

    private fun endDisappearLevelAnim() {
        changeLayout()
        appearLayoutWithAnimation()
    }

    private fun isAnalogClockFirstInLayout(): Boolean {
        // The clock with the lower child index in levelLayout is the one shown first.
        return levelLayout.indexOfChild(scalableAnalogClockLayout) < levelLayout.indexOfChild(digitalClockPlaceholder)
    }

    //Enables user input only on the clock the user should set
    private fun enableRightClockInput() {
        //if we are in edit mode user should be able to change the left clock,
        // so we check if analog clock is left now
        if (levelMode == LevelMode.EDIT) {
            // In edit mode the first clock is the editable one. The helping dash lines are turned
            // on for the analog clock only when the analog clock is the one being read, not set.
            if (isAnalogClockFirstInLayout()) {
                analogClock.disableHelpingDashLines()
                enableOnlyAnalogClockInput()
            } else {
                analogClock.enableHelpingDashLines()
                enableOnlyDigitalClockInput()
            }

        } else {
            //otherwise user should be able to set right clock, so we check if
            //analog clock is right now
            if (isAnalogClockFirstInLayout()) {
                // Outside edit mode the user sets the second clock, so the same rule applies with
                // the roles reversed.
                analogClock.enableHelpingDashLines()
                enableOnlyDigitalClockInput()
            } else {
                analogClock.disableHelpingDashLines()
                enableOnlyAnalogClockInput()
            }
        }
    }

    private fun endCheckSolutionAnim() {
        enableCheckBtn()

        if(isAnalogClockFirstInLayout())
            digitalClock.enableUserInput()
        else
            analogClock.enableUserInput()

        // A good answer is detected through the content description the base class put on the
        // solution icon. A finished level switches to OPTION mode. Reaching step 6 starts the swap
        // animation, whose end generates the next task. Any other step generates the next task at
        // once.
        if (solutionIcon.contentDescription == CONTENT_DESCRIPTION_GOOD) {
            checkIfNextLevelShouldBeOpen()
            if (sp.getBoolean(LEVEL_IS_DONE, false)) {
                changeMode(LevelMode.OPTION, true)
            } else {
                if (sp.getInt(LEVEL_CURRENT_STEP, 0) == 6) {
                    disappearLayoutWithAnimation()
                    analogClock.disableHelpingDashLines()
                } else
                    generateTaskByLevel()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    //swaps the positions of clocks in layout
    private fun changeLayout() {
        // Once step 6 is reached with the digital clock already first, there is nothing to swap,
        // so the order is kept.
        if (sp.getInt(LEVEL_CURRENT_STEP, 0) == 6 && !isAnalogClockFirstInLayout())
            return
        // The spacer views are looked up before removeAllViews, while they are still attached and
        // findViewById can reach them.
        val space1: View = findViewById(R.id.spaceView1)
        val space2: View = findViewById(R.id.spaceView2)
        val space3: View = findViewById(R.id.spaceView3)

        val analogClockGoesFirst = !isAnalogClockFirstInLayout()
        //remove all views
        levelLayout.removeAllViews()
        //space1 is always first view
        levelLayout.addView(space1, 0)

        // Re-adds views at indexes 0..4 in a fixed order: space1, the first clock, space2, the
        // second clock and space3. This assumes levelLayout holds exactly these five children.
        if (analogClockGoesFirst) {
            levelLayout.addView(scalableAnalogClockLayout, 1)
            levelLayout.addView(space2, 2)
            levelLayout.addView(digitalClockPlaceholder, 3)
        } else {
            levelLayout.addView(digitalClockPlaceholder, 1)
            levelLayout.addView(space2, 2)
            levelLayout.addView(scalableAnalogClockLayout, 3)
        }
        //space3 is always last view
        levelLayout.addView(space3, 4)
        // Which clock accepts input depends on position, so input is recomputed after every swap.
        enableRightClockInput()
    }

    private fun disappearLayoutWithAnimation(){
        // When levelLayout is not visible no animation starts. No end callback fires, so no swap
        // happens either.
        if (levelLayout.visibility == View.VISIBLE){
            analogClock.setDashLinesBtnModeUnset()
            analogClock.startAnimation(disappearLevelAnim)
            // The digital clock gets its own animation instance with no listener. Only the analog
            // clock's end event drives the swap.
            digitalClock.startAnimation(AnimationUtils.loadAnimation(this, R.anim.big2small))
        }
    }

    private fun appearLayoutWithAnimation(){
        if (levelLayout.visibility == View.VISIBLE){
            analogClock.setDashLinesBtnModeUnset()
            // The grow animation mirrors the shrink, and its end on the analog clock runs
            // endAppearLevelAnim.
            analogClock.startAnimation(appearLevelAnim)
            digitalClock.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small2big))
        }
    }
}
