/*
 * Shows a home screen of four level clocks whose pictures, clickability and targets come from a
 * private SharedPreferences store. onCreate binds the clock views and their click handlers, seeds
 * the store on first launch and wires a reset button to a confirmation dialog. Each onResume reads
 * the open flags, picks an animated drawable per clock, then starts the frame animations and a
 * grow animation. Tapping a clock shrinks all four and launches that level's activity when the
 * shrink ends, while a confirmed reset rewrites the progress keys and replays shrink, rebind and
 * grow.
 */
package com.app.cifernik

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.app.cifernik.levels.Level1Activity
import com.app.cifernik.levels.Level2Activity
import com.app.cifernik.levels.Level3Activity
import com.app.cifernik.levels.Level4Activity

class MainActivity : AppCompatActivity() {
    private lateinit var restartBtn: ImageView
    private lateinit var level1clock: ImageView
    private lateinit var level2clock: ImageView
    private lateinit var level3clock: ImageView
    private lateinit var level4clock: ImageView
    /**
     * Read handle on the same preferences file that spEditor writes to; both are created in
     * onCreate, so they are usable in every later callback.
     */
    private lateinit var sp: SharedPreferences
    /**
     * One editor is obtained once and reused by setInitialSharedPreferences and resetAllLevels;
     * each batch of puts is published by its own apply call.
     */
    private lateinit var spEditor: SharedPreferences.Editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before onResume, because setImageResources and the animation methods use the
        // lateinit clock fields that only this call assigns.
        setClockListeners()
        sp = getSharedPreferences(getString(R.string.cifernik), MODE_PRIVATE)
        spEditor = getSharedPreferences(getString(R.string.cifernik), MODE_PRIVATE).edit()
        setInitialSharedPreferences()
        restartBtn = findViewById(R.id.restartIcon)
        restartBtn.apply {
            setOnClickListener { showResetAllLevelsDialog() }
            isClickable = true
        }

    }

    // On first launch only level 1 is open
    private fun setInitialSharedPreferences() {
        // A missing level1IsOpen key reads as false, which marks a first launch; resetAllLevels
        // never clears this key, so the seeding block runs only once per install of the
        // preferences.
        if (!sp.getBoolean(getString(R.string.level1IsOpen), false)) {
            spEditor.putBoolean(getString(R.string.level1IsOpen), true)
            spEditor.putBoolean(getString(R.string.level2IsOpen), false)
            spEditor.putBoolean(getString(R.string.level3IsOpen), false)
            spEditor.putBoolean(getString(R.string.level4IsOpen), false)
            spEditor.putBoolean(getString(R.string.dashLinesDisabledByUser), false)
            spEditor.apply()
        }
    }

    private fun showResetAllLevelsDialog() {
        val customDialog = Dialog(this)
        // The layout and transparent background go on the dialog window so the custom
        // dialog_layout sets the visible shape, with the platform's standard dialog animation.
        customDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        customDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        customDialog.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        customDialog.setContentView(R.layout.dialog_layout)
        val dialogTitle = customDialog.findViewById<TextView>(R.id.dialogTitle)
        dialogTitle.text = getString(R.string.resetAllLevels)
        val dialogText = customDialog.findViewById<TextView>(R.id.dialogText)
        dialogText.text = getString(R.string.resetAllLevelsText)
        val yesBtn = customDialog.findViewById<ImageButton>(R.id.dialogBtnYes)
        yesBtn.setOnClickListener {
            // Cancels first so the dialog is gone before the clocks play the reset animation
            // behind it.
            customDialog.cancel()
            resetAllLevels()
        }
        val noBtn = customDialog.findViewById<ImageButton>(R.id.dialogBtnNo)
        noBtn.setOnClickListener {
            customDialog.cancel()
        }
        customDialog.show()
    }

    /**
     * Closes levels 2 to 4 and sets each level's step to 1 and its done flag to false;
     * level1IsOpen and dashLinesDisabledByUser are left as they are, so level 1 stays playable.
     */
    private fun resetAllLevels() {
        spEditor.apply {
            putBoolean(getString(R.string.level2IsOpen),false)
            putBoolean(getString(R.string.level3IsOpen),false)
            putBoolean(getString(R.string.level4IsOpen),false)
            putInt(getString(R.string.level1CurrentStep), 1)
            putBoolean(getString(R.string.level1IsDone), false)
            putInt(getString(R.string.level2CurrentStep), 1)
            putBoolean(getString(R.string.level2IsDone), false)
            putInt(getString(R.string.level3CurrentStep), 1)
            putBoolean(getString(R.string.level3IsDone), false)
            putInt(getString(R.string.level4CurrentStep), 1)
            putBoolean(getString(R.string.level4IsDone), false)
            apply()
        }
        resetClockImages()
    }

    private fun resetClockImages() {
        // One shrink animation is shared by all four clocks, and its end callback swaps in the
        // images for the new, reset state and grows them back.
        val resetAnimation = AnimationUtils.loadAnimation(this, R.anim.big2small)
        resetAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) { finishResetAnimation() }
        })
        level1clock.startAnimation(resetAnimation)
        level2clock.startAnimation(resetAnimation)
        level3clock.startAnimation(resetAnimation)
        level4clock.startAnimation(resetAnimation)
    }

    private fun finishResetAnimation() {
        setImageResources()
        startImageAnimations()
    }

    override fun onResume() {
        super.onResume()
        setImageResources()
        startImageAnimations()
        val small2bigSettingsAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        restartBtn.startAnimation(small2bigSettingsAnim)
    }

    /**
     * Level 1 always gets the red animation and its clickability is not changed here; levels 2 to
     * 4 each get a coloured, clickable animation when their open flag is true, otherwise a
     * sleeping, non-clickable one, for example level3IsOpen false gives sleeping3_animation.
     */
    private fun setImageResources() {
        level1clock.setImageResource(R.drawable.red_animation)
        if (sp.getBoolean(getString(R.string.level2IsOpen), false)) {
            level2clock.setImageResource(R.drawable.green_animation)
            level2clock.isClickable = true
        } else {
            level2clock.setImageResource(R.drawable.sleeping2_animation)
            level2clock.isClickable = false
        }
        if (sp.getBoolean(getString(R.string.level3IsOpen), false)) {
            level3clock.setImageResource(R.drawable.yellow_animation)
            level3clock.isClickable = true
        } else {
            level3clock.setImageResource(R.drawable.sleeping3_animation)
            level3clock.isClickable = false
        }
        if (sp.getBoolean(getString(R.string.level4IsOpen), false)) {
            level4clock.setImageResource(R.drawable.blue_animation)
            level4clock.isClickable = true
        } else {
            level4clock.setImageResource(R.drawable.sleeping4_animation)
            level4clock.isClickable = false
        }
    }

    /**
     * The casts require every drawable chosen in setImageResources to be an AnimationDrawable, so
     * it must run first whenever the images change.
     */
    private fun startImageAnimations() {
        (level1clock.drawable as AnimationDrawable).start()
        (level2clock.drawable as AnimationDrawable).start()
        (level3clock.drawable as AnimationDrawable).start()
        (level4clock.drawable as AnimationDrawable).start()
        val small2bigAnim = AnimationUtils.loadAnimation(this, R.anim.small2big)
        level1clock.startAnimation(small2bigAnim)
        level2clock.startAnimation(small2bigAnim)
        level3clock.startAnimation(small2bigAnim)
        level4clock.startAnimation(small2bigAnim)
    }

    private fun setClockListeners() {
        level1clock = findViewById(R.id.level1clock)
        level1clock.setOnClickListener { startNewActivity(Level1Activity::class.java) }
        level2clock = findViewById(R.id.level2clock)
        level2clock.setOnClickListener { startNewActivity(Level2Activity::class.java) }
        level3clock = findViewById(R.id.level3clock)
        level3clock.setOnClickListener { startNewActivity(Level3Activity::class.java) }
        level4clock = findViewById(R.id.level4clock)
        level4clock.setOnClickListener { startNewActivity(Level4Activity::class.java) }
    }

    /**
     * T is unconstrained, so any class can be passed; the four clocks and the reset button shrink
     * together, and only the clocks' animation carries the listener that navigates.
     */
    private fun <T> startNewActivity(activity: Class<T>) {
        val big2smallAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        val big2smallSettingsAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
        big2smallAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                val intent = Intent(this@MainActivity, activity)
                // The no-animation flag and overridePendingTransition(0, 0) suppress the window
                // transition, so the shrink is the only visible change when the level screen
                // opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        })
        level1clock.startAnimation(big2smallAnim)
        level2clock.startAnimation(big2smallAnim)
        level3clock.startAnimation(big2smallAnim)
        level4clock.startAnimation(big2smallAnim)
        restartBtn.startAnimation(big2smallSettingsAnim)
    }

}
