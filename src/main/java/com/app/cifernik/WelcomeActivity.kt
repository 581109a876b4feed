/*
 * Shows a splash screen: the title and clock images are sized to two-thirds of the screen width,
 * and the clock's frame animation and a grow animation start. After three seconds a shrink
 * animation plays, and when it ends MainActivity opens with no transition and this screen
 * finishes, so Back does not return to it.
 */
package com.app.cifernik

import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        val welcomeTitle = findViewById<ImageView>(R.id.welcomeTitle)
        // Scales from the full display width, e.g. 1080 px gives 1080 * 2 / 3 = 720 px;
        // multiplying before dividing keeps the integer rounding to one step.
        welcomeTitle.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels * 2 / 3
        val welcomeClock = findViewById<ImageView>(R.id.welcomeClock)
        (welcomeClock.drawable as AnimationDrawable).start()
        welcomeClock.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels * 2 / 3
        val s2bAnimation = AnimationUtils.loadAnimation(this, R.anim.small2big)
        welcomeClock.startAnimation(s2bAnimation)
        welcomeTitle.startAnimation(s2bAnimation)
        Handler().postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            val big2smallAnim = AnimationUtils.loadAnimation(this, R.anim.big2small)
            big2smallAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                // MainActivity is launched only after the shrink has finished, so the images
                // visibly leave before the switch.
                override fun onAnimationEnd(animation: Animation?) {
                    startActivity(intent)
                    finish()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            welcomeClock.startAnimation(big2smallAnim)
            welcomeTitle.startAnimation(big2smallAnim)
        }, 3000)
    }
}
