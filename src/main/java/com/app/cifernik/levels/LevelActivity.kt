/*
 * Abstract base activity for a clock level. It keeps the level's progress in shared preferences
 * under three key strings that the subclass supplies, finds the common views, and wires the common
 * buttons. It switches between play, option, edit and own-task layouts. A mode change shrinks the
 * visible views, and only when the home button's shrink animation ends does it apply the new
 * layout and grow the views back. Subclasses provide the level views, the task generation, the
 * solution checking and the two clock fragments. The subclass must set the keys and the content
 * view before calling initLevel.
 */
package com.app.cifernik.levels

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.cifernik.R
import com.app.cifernik.analogClock.AnalogClockFragment
import com.app.cifernik.digitalClock.DigitalClockFragment
import com.app.cifernik.progressBar.ProgressBarView

import java.util.Timer
import java.util.TimerTask

/**
 * Implements both synchronizer callbacks, so each clock fragment can push a new time to the other
 * clock.
 */
abstract class LevelActivity : AppCompatActivity(), DigitalClockFragment.DigitalSynchronizer,
    AnalogClockFragment.AnalogSynchronizer {
    /**
     * The current mode; the layout setters read it to decide whether to show the progress bar and
     * generate a task.
     */
    protected var levelMode: LevelMode = LevelMode.PLAY

    // shared preferences
    protected lateinit var sp: SharedPreferences
    /**
     * Opened on the same preferences file as sp, so values written through it are read back
     * through sp after apply.
     */
    protected lateinit var spEditor: SharedPreferences.Editor

    // shared preferences keys
    protected var LEVEL_CURRENT_STEP = ""

    /**
     * The preference keys start empty; the subclass must assign them before initLevel, because
     * initSP reads LEVEL_CURRENT_STEP at once.
     */
    protected var LEVEL_IS_DONE = ""
    protected var NEXT_LEVEL_IS_OPEN = ""

    // layouts
    protected lateinit var levelLayout: LinearLayout
    protected lateinit var progressBarLayout: LinearLayout
    protected lateinit var levelDoneOptionsLayout: LinearLayout

    /**
     * Spacer views on either side of the analog clock that scaleAnalogClock resizes; they are not
     * assigned here, so the subclass must set them before that call.
     */
    protected lateinit var scaleLeftView: View
    protected lateinit var scaleRightView: View

    // views
    protected lateinit var progressBarView: ProgressBarView
    protected lateinit var progressBarLine: View
    /**
     * The analog clock must be assigned by the subclass before any colour, animation or mode call.
     * The digital clock is optional, and every use of it here is guarded by isInitialized.
     */
    protected lateinit var analogClock: AnalogClockFragment
    protected lateinit var digitalClock: DigitalClockFragment

    // buttons
    protected lateinit var checkBtn: ImageView
    protected lateinit var generateTaskBtn: ImageView
    protected lateinit var createTaskBtn: ImageView
    protected lateinit var goToOwnTaskBtn: ImageView
    protected lateinit var homeBtn: ImageView
    protected lateinit var solutionIcon: ImageView
    protected lateinit var resetLevelBtn: ImageView

    // animations
    protected lateinit var enableBtnAnim: Animation
    protected lateinit var disableBtnAnim: Animation
    protected lateinit var solutionStartAnim: Animation
    protected lateinit var solutionEndAnim: Animation

    /**
     * Built once in initLevel and reused each time the reset button is pressed.
     */
    protected lateinit var resetLevelDialog: Dialog

    /**
     * Only set and exposed through accessors here; digitalSync and analogSync do not consult it.
     */
    private var clockSyncEnabled = false

    protected fun setClockSyncEnabled(value: Boolean) {
        clockSyncEnabled = value
    }

    protected var answerTime = 0

    // level numbers
    protected var LEVEL_NUMBER = 0
    /**
     * The number of play steps in the level; onGoodSolutionCommon and checkIfNextLevelShouldBeOpen
     * compare the stored step against it.
     */
    protected var NUMBER_OF_STEPS = 0

    /**
     * Put on solutionIcon as its content description, so the icon's text matches the last result
     * shown.
     */
    protected var CONTENT_DESCRIPTION_GOOD = "GOOD"
    protected var CONTENT_DESCRIPTION_BAD = "BAD"

    /**
     * The common views that shrink and grow together during mode changes; the home button is among
     * them but is animated separately on disappear.
     */
    protected lateinit var allViewsToAnimate: List<View>

    /**
     * Hooks that each level implements; the base class calls them from initLevel, from the mode
     * layouts, from resetLevel and from the check button.
     */
    abstract fun resetLevelSpecificParams()

    // set appropriate layout for the levels
    abstract fun setLevelSpecificPlayModeLayout()
    abstract fun setLevelSpecificOptionModeLayout()
    abstract fun setLevelSpecificEditModeLayout()

    abstract fun generateTaskRandom()
    abstract fun generateTaskByLevel()
    abstract fun checkSolution()

    abstract fun findLevelSpecificViews()
    abstract fun setLevelSpecificListeners()

    abstract fun initLevelSpecificAnim()

    /**
     * Order matters: preferences come first, views must be found before the animations and
     * listeners that use them, and the reset dialog is built last.
     */
    fun initLevel() {
        initSP()
        findAllViews()
        initAnim()
        setBtnListeners()
        createResetLevelDialog()
    }

    private fun initSP() {
        sp = getSharedPreferences(getString(R.string.cifernik), MODE_PRIVATE)
        spEditor = getSharedPreferences(getString(R.string.cifernik), MODE_PRIVATE).edit()
        // A missing step reads as 0, so on first entry the level is stored as being at step 1.
        if (sp.getInt(LEVEL_CURRENT_STEP, 0) == 0) {
            spEditor.putInt(LEVEL_CURRENT_STEP, 1)
            spEditor.apply()
        }
    }

    private fun findAllViews() {
        findCommonViews()
        findLevelSpecificViews()
    }

    private fun findCommonViews() {
        levelLayout = findViewById(R.id.levelLayout)
        levelDoneOptionsLayout = findViewById(R.id.levelDoneOptionsLayout)
        progressBarLayout = findViewById(R.id.progressBarLayout)
        progressBarView = findViewById(R.id.progressBarView)
        progressBarLine = findViewById(R.id.progressBarLine)
        solutionIcon = findViewById(R.id.solutionIcon)
        homeBtn = findViewById(R.id.homeIcon)
        checkBtn = findViewById(R.id.checkIcon)
        generateTaskBtn = findViewById(R.id.generateTaskBtn)
        createTaskBtn = findViewById(R.id.createTaskBtn)
        goToOwnTaskBtn = findViewById(R.id.goToOwnTaskIcon)
        resetLevelBtn = findViewById(R.id.resetLevelIcon)
        // Built after all the lookups, so the list holds the found views and none are still
        // uninitialised.
        allViewsToAnimate = listOf(
            progressBarView, progressBarLine,
            checkBtn, homeBtn, solutionIcon, generateTaskBtn,
            createTaskBtn, goToOwnTaskBtn, resetLevelBtn
        )
    }

    private fun initAnim() {
        initCommonAnim()
        initLevelSpecificAnim()
    }

    private fun initCommonAnim() {
        enableBtnAnim = AnimationUtils.loadAnimation(this, R.anim.enable_btn)
        disableBtnAnim = AnimationUtils.loadAnimation(this, R.anim.disable_btn)
        solutionStartAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        solutionEndAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
    }

    private fun setBtnListeners() {
        setCommonBtnListeners()
        setLevelSpecificListeners()
    }

    /**
     * The home button finishes the activity only after the disappear animation ends. The generate,
     * create and own-task buttons change mode with a transition.
     */
    private fun setCommonBtnListeners() {
        checkBtn.setOnClickListener { checkSolution() }
        checkBtn.isClickable = true
        homeBtn.setOnClickListener { startDisappearAllAnimation { endActivity() } }
        homeBtn.isClickable = true
        generateTaskBtn.setOnClickListener { changeMode(LevelMode.PLAY, true) }
        generateTaskBtn.isClickable = true
        createTaskBtn.setOnClickListener { changeMode(LevelMode.EDIT, true) }
        createTaskBtn.isClickable = true
        goToOwnTaskBtn.setOnClickListener { changeMode(LevelMode.OWN_TASK, true) }
        goToOwnTaskBtn.isClickable = true
        resetLevelBtn.setOnClickListener { showResetLevelDialog() }
        resetLevelBtn.isClickable = true
    }

    /**
     * Yes closes the dialog and then resets the level; No only closes it.
     */
    private fun createResetLevelDialog() {
        resetLevelDialog = Dialog(this)
        resetLevelDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        resetLevelDialog.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        resetLevelDialog.window?.attributes
            ?.windowAnimations = android.R.style.Animation_Dialog
        resetLevelDialog.setContentView(R.layout.dialog_layout)
        val titleView = resetLevelDialog.findViewById<TextView>(R.id.dialogTitle)
        titleView.text = getString(R.string.resetLevel)
        val textView = resetLevelDialog.findViewById<TextView>(R.id.dialogText)
        textView.text = getString(R.string.resetLevelText)
        val yesBtn = resetLevelDialog.findViewById<ImageButton>(R.id.dialogBtnYes)
        yesBtn.setOnClickListener {
            resetLevelDialog.cancel()
            resetLevel()
        }
        val noBtn = resetLevelDialog.findViewById<ImageButton>(R.id.dialogBtnNo)
        noBtn.setOnClickListener { resetLevelDialog.cancel() }
    }

    /**
     * The digital clock is coloured only if the subclass created one.
     */
    fun setLevelColor(levelColor: Int) {
        progressBarView.setLevelColor(levelColor)
        analogClock.setLevelColor(levelColor)
        if (this::digitalClock.isInitialized) {
            digitalClock.setLevelColor(levelColor)
        }
    }

    /**
     * Chooses the entry screen without a transition. A finished level fills the progress bar and
     * opens the option layout. Otherwise the bar shows the saved step and play mode starts, which
     * generates a task.
     */
    fun enableStartMode() {
        if (sp.getBoolean(LEVEL_IS_DONE, false)) {
            progressBarView.setAllSteps()
            changeMode(LevelMode.OPTION, false)
        } else {
            progressBarView.setCurrentStep(
                sp.getInt(
                    LEVEL_CURRENT_STEP, 0
                )
            )
            changeMode(LevelMode.PLAY, false)
        }
    }

    fun setSolutionIconParams(buttonSize: Int, marginLeft: Int, marginTop: Int) {
        val layoutParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
        layoutParams.leftMargin = marginLeft
        layoutParams.topMargin = marginTop
        solutionIcon.layoutParams = layoutParams
    }

    /**
     * Applies the stored user choice to the analog clock; when nothing is stored it defaults to
     * dash lines enabled.
     */
    fun getUserDashLinesPreference() {
        if (sp.getBoolean(getString(R.string.dashLinesDisabledByUser), false)) {
            analogClock.disableDashLines()
        } else {
            analogClock.enableDashLines()
        }
    }

    fun disableDashLinesOnUserDemand() {
        analogClock.disableDashLines()
        spEditor.putBoolean(getString(R.string.dashLinesDisabledByUser), true)
        spEditor.apply()
    }

    fun enableDashLinesOnUserDemand() {
        analogClock.enableDashLines()
        spEditor.putBoolean(getString(R.string.dashLinesDisabledByUser), false)
        spEditor.apply()
    }

    /**
     * levelMode is set first, so the layout function and the animation checks see the new mode.
     * OWN_TASK uses the play layout, but that layout only shows the progress bar and generates a
     * task in PLAY, so the user's own task is kept. With a transition, running animations are
     * cleared for every mode except OPTION, and the layout is applied from the end callback of
     * startDisappearAllAnimation.
     */
    fun changeMode(mode: LevelMode, transitionAnimation: Boolean) {
        levelMode = mode
        val setModeFunction = when (mode) {
            LevelMode.OPTION -> this::setOptionModeLayout
            LevelMode.EDIT -> this::setEditModeLayout
            LevelMode.OWN_TASK -> this::setPlayModeLayout
            else -> this::setPlayModeLayout
        }
        if (transitionAnimation) {
            if (mode == LevelMode.OWN_TASK)
                analogClock.endAnimation()
            if (mode != LevelMode.OPTION)
                clearAllAnimation()
            startDisappearAllAnimation(setModeFunction)
        } else setModeFunction()
    }

    /**
     * Shared by PLAY and OWN_TASK; see the levelMode checks below.
     */
    private fun setPlayModeLayout() {
        clearAllAnimation()

        levelDoneOptionsLayout.visibility = View.GONE
        // In OWN_TASK the progress views keep whatever visibility they had, for example GONE after
        // edit mode.
        if (levelMode == LevelMode.PLAY) {
            progressBarLayout.visibility = View.VISIBLE
            progressBarView.visibility = View.VISIBLE
            progressBarLine.visibility = View.VISIBLE
        }
        levelLayout.visibility = View.VISIBLE
        checkBtn.visibility = View.VISIBLE
        goToOwnTaskBtn.visibility = View.INVISIBLE
        resetLevelBtn.visibility = View.INVISIBLE

        enableCheckBtn()
        setLevelSpecificPlayModeLayout()

        // Only PLAY generates a task: a random one if the level is done, otherwise one for the
        // current step.
        if (levelMode == LevelMode.PLAY) {
            generateTask()
        }

        startAppearAllAnimation()
    }

    /**
     * Hides the level layout and shows the reset button and the level-done options, with the
     * progress bar kept invisible.
     */
    private fun setOptionModeLayout() {
        clearAllAnimation()

        levelLayout.visibility = View.GONE
        progressBarLayout.visibility = View.INVISIBLE
        levelDoneOptionsLayout.visibility = View.VISIBLE
        resetLevelBtn.visibility = View.VISIBLE
        checkBtn.visibility = View.INVISIBLE
        goToOwnTaskBtn.visibility = View.INVISIBLE

        setLevelSpecificOptionModeLayout()

        startAppearAllAnimation()
    }

    /**
     * The level layout's visibility is left as it was; the subclass hook decides what the edit
     * screen shows.
     */
    private fun setEditModeLayout() {
        clearAllAnimation()

        levelDoneOptionsLayout.visibility = View.GONE
        progressBarLayout.visibility = View.GONE
        checkBtn.visibility = View.INVISIBLE
        resetLevelBtn.visibility = View.INVISIBLE
        goToOwnTaskBtn.visibility = View.VISIBLE

        setLevelSpecificEditModeLayout()

        startAppearAllAnimation()

    }

    /**
     * Only visible views grow, each with its own freshly loaded animation. The analog clock grows
     * only when the level layout is visible. The digital clock also grows in EDIT mode, if one
     * exists.
     */
    private fun startAppearAllAnimation() {
        for (view in allViewsToAnimate) {
            if (view.visibility == View.VISIBLE) {
                val appearAnimation = AnimationUtils.loadAnimation(this, R.anim.small2big)
                view.startAnimation(appearAnimation)
            }
        }
        if (levelLayout.visibility == View.VISIBLE) {
            val appearAnimation =
                AnimationUtils.loadAnimation(this, R.anim.small2big25)
            analogClock.startAnimation(appearAnimation)
        }
        if ((levelLayout.visibility == View.VISIBLE || levelMode == LevelMode.EDIT)
            && this::digitalClock.isInitialized
        ) {
            val appearAnimation = AnimationUtils.loadAnimation(this, R.anim.small2big)
            digitalClock.startAnimation(appearAnimation)
        }
    }

    /**
     * Only the common views and the analog clock are cleared; the digital clock keeps any running
     * animation.
     */
    private fun clearAllAnimation() {
        for (view in allViewsToAnimate) {
            view.clearAnimation()
        }
        analogClock.clearAnimation()
    }

    /**
     * The home button is skipped in the loop so that it can get its own animation with a listener,
     * and the end function is tied to that animation. The home animation always starts, whatever
     * the button's visibility.
     */
    private fun startDisappearAllAnimation(endFunction: () -> Unit) {
        for (view in allViewsToAnimate) {
            if (view.visibility == View.VISIBLE && view != homeBtn) {
                val disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.big2small)
                view.startAnimation(disappearAnimation)
            }
        }
        if (levelLayout.visibility == View.VISIBLE) {
            val disappearAnimation =
                AnimationUtils.loadAnimation(this, R.anim.big2small)
            analogClock.startAnimation(disappearAnimation)
        }
        // The digital clock also shrinks in EDIT and OWN_TASK modes, matching the modes in which
        // it may be shown without the level layout.
        if ((levelLayout.visibility == View.VISIBLE || levelMode == LevelMode.EDIT
                || levelMode == LevelMode.OWN_TASK)
            && this::digitalClock.isInitialized
        ) {
            val disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.big2small)
            digitalClock.startAnimation(disappearAnimation)
        }

        val homeBtnAnimation = AnimationUtils.loadAnimation(this, R.anim.big2small)
        // the end function runs once the home button has disappeared
        homeBtnAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The identity check runs the end function only for the home button's own
                // animation.
                if (animation === homeBtnAnimation) {
                    endFunction.invoke()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        homeBtn.startAnimation(homeBtnAnimation)
    }


    /**
     * A finished level has no remaining steps, so it gets random tasks; otherwise the task matches
     * the stored step.
     */
    fun generateTask() {
        if (sp.getBoolean(LEVEL_IS_DONE, false)) {
            generateTaskRandom()
        } else {
            generateTaskByLevel()
        }
    }

    private fun endActivity() {
        finish()
        // Passing 0, 0 suppresses the window transition, since the views have already shrunk away.
        overridePendingTransition(0, 0)
    }

    private fun showResetLevelDialog() {
        resetLevelDialog.show()
    }

    /**
     * Stores an unfinished level at step 1 and moves the bar to match. After the subclass resets
     * its own state, it returns to PLAY, which then generates the step 1 task.
     */
    private fun resetLevel() {
        spEditor.putBoolean(LEVEL_IS_DONE, false)
        spEditor.putInt(LEVEL_CURRENT_STEP, 1)
        spEditor.apply()
        progressBarView.setCurrentStep(1)
        resetLevelSpecificParams()
        changeMode(LevelMode.PLAY, true)
    }

    override fun digitalSync(timeToGo: Int) {
        // Moves the analog clock to the digital clock's time, passing 0L as the second argument.
        analogClock.setTimeWithAnimation(timeToGo, 0L)
    }

    override fun analogSync(timeToGo: Int) {
        digitalClock.setTimeWithAnimation(timeToGo)
    }
    fun isClockSyncEnabled() : Boolean {
        return clockSyncEnabled
    }

    /**
     * Progress moves only in PLAY. With NUMBER_OF_STEPS 10, step 3 is stored as 4 and the bar
     * advances. At step 10 the count stays at 10, LEVEL_IS_DONE becomes true and the bar advances
     * once more. Later good answers change nothing, so the stored step never passes
     * NUMBER_OF_STEPS.
     */
    fun onGoodSolutionCommon() {
        if (levelMode == LevelMode.PLAY) {
            val currentStep = sp.getInt(LEVEL_CURRENT_STEP, 0)
            if (currentStep < NUMBER_OF_STEPS) {
                spEditor.putInt(LEVEL_CURRENT_STEP, currentStep + 1)
                spEditor.apply()
                progressBarView.nextStep()
            } else if (!sp.getBoolean(LEVEL_IS_DONE, false)) {
                spEditor.putBoolean(LEVEL_IS_DONE, true)
                spEditor.apply()
                progressBarView.nextStep()
            }
        }
        solutionIcon.setImageResource(R.drawable.good_solution_icon)
        solutionIcon.contentDescription = CONTENT_DESCRIPTION_GOOD
        // Clearing first restarts the grow animation even when the previous result is still
        // animating.
        solutionIcon.clearAnimation()
        solutionIcon.startAnimation(solutionStartAnim)
    }

    fun onBadSolutionCommon() {
        solutionIcon.setImageResource(R.drawable.bad_solution_icon)
        solutionIcon.contentDescription = CONTENT_DESCRIPTION_BAD
        solutionIcon.clearAnimation()
        solutionIcon.startAnimation(solutionStartAnim)
    }

    /**
     * Builds a new dialog each time, with the title formatted from the next level's number. A
     * Timer closes it after 5000 ms and then cancels itself, so the task runs once.
     */
    private fun showNextLevelIsOpenDialog() {
        val nextLevelIsOpenDialog = Dialog(this)
        nextLevelIsOpenDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        nextLevelIsOpenDialog.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        nextLevelIsOpenDialog.window?.attributes
            ?.windowAnimations = android.R.style.Animation_Dialog
        nextLevelIsOpenDialog.setContentView(R.layout.next_level_open_dialog_layout)
        val titleView = nextLevelIsOpenDialog.findViewById<TextView>(R.id.dialogTitle)
        titleView.text = getString(R.string.nextLevelOpen, LEVEL_NUMBER + 1)
        val clockImage = nextLevelIsOpenDialog.findViewById<ImageView>(R.id.dialogImage)
        clockImage.setImageResource(nextLevelImage)
        // The cast requires every drawable returned by nextLevelImage to be an AnimationDrawable;
        // any other type would throw here.
        val clockAnimation = clockImage.drawable as AnimationDrawable
        clockAnimation.start()
        nextLevelIsOpenDialog.show()
        val timer = Timer()
        val autoClosingDialogTask: TimerTask = object : TimerTask() {
            override fun run() {
                nextLevelIsOpenDialog.cancel()
                timer.cancel()
            }
        }
        timer.schedule(autoClosingDialogTask, 5000)
    }


    /**
     * Level 1 maps to the green animation, level 2 to the yellow one, and every other number to
     * the blue one.
     */
    private val nextLevelImage: Int
        get() = when (LEVEL_NUMBER) {
            1 -> R.drawable.green_animation
            2 -> R.drawable.yellow_animation
            else -> R.drawable.blue_animation
        }

    /**
     * Fills the spinner from a string array resource using the custom item layouts. The callback
     * runs on every selection and ignores which item was chosen.
     */
    fun createAdapter(
        picker: Spinner,
        array: Int,
        onItemSelectedFunction: () -> Unit
    ) {
        picker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                onItemSelectedFunction.invoke()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val adapter = ArrayAdapter.createFromResource(
            this, array, R.layout.spinner_item
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        picker.adapter = adapter
    }

    /**
     * The isClickable flag stops the click action, and the animation gives the visual disabled
     * state.
     */
    fun disableCheckBtn() {
        checkBtn.startAnimation(disableBtnAnim)
        checkBtn.isClickable = false
    }

    fun enableCheckBtn() {
        checkBtn.startAnimation(enableBtnAnim)
        checkBtn.isClickable = true
    }

    /**
     * Each spacer gets the weight (1 - scale) / 2. With a scale of 0.8, both sides get 0.1,
     * leaving the clock centred. Both spacers share one LayoutParams instance.
     */
    fun scaleAnalogClock(analogClockScale: Float, dashLinesBtnIsEnabled : Boolean) {
        if (dashLinesBtnIsEnabled) {
            analogClock.makeDashBtnVisible()
        } else {
            analogClock.makeDashBtnGone()
        }
        val weight = (1 - analogClockScale) / 2
        val analogClockLayoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, weight)
        scaleLeftView.layoutParams = analogClockLayoutParams
        scaleRightView.layoutParams = analogClockLayoutParams
    }

    /**
     * Back behaves like the home button: everything shrinks, and then the activity finishes
     * without a transition.
     */
    override fun onBackPressed() {
        startDisappearAllAnimation { this.endActivity() }
    }

    /**
     * Fires once, when the steps completed (the stored step minus one) equal three quarters of
     * NUMBER_OF_STEPS, using integer division. With 10 steps, 10 * 3 / 4 is 7, so it fires at
     * stored step 8. The NEXT_LEVEL_IS_OPEN flag prevents it from showing again.
     */
    fun checkIfNextLevelShouldBeOpen() {
        if ((sp.getInt(LEVEL_CURRENT_STEP, 0) - 1) == NUMBER_OF_STEPS * 3 / 4
            && !sp.getBoolean(NEXT_LEVEL_IS_OPEN, false)
        ) {
            showNextLevelIsOpenDialog()
            spEditor.putBoolean(NEXT_LEVEL_IS_OPEN, true)
            spEditor.apply()
        }
    }
}
