/*
 * Shows the welcome screen with sign-up, log-in and help buttons, then, 500 ms after creation,
 * animates the logo and welcome panel into view. Sign-up and log-in log an event and open their
 * screens without finishing this one, so back returns here. Help opens the page id string as a
 * link and falls back to the page URL when starting that fails.
 */
package io.solbetor.elfmail.onboarding.welcome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager

import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.onboarding.login.LoginActivity
import io.solbetor.elfmail.onboarding.signup.SignUpActivity

/**
 * Activity responsible for showing welcome features.
 * From here the user can sign in, sign up and access to facebook page
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        initView()
        showAnimation()
    }

    private fun initView() {
        findViewById<Button>(R.id.signUpButton).setOnClickListener {
            Analytics.logEvent(this, "CLICKED", "TO", "SIGNUP")
            startActivity(Intent(this, SignUpActivity::class.java))
        }

        findViewById<Button>(R.id.logInButton).setOnClickListener {
            Analytics.logEvent(this, "CLICKED", "TO", "LOGIN")
            startActivity(Intent(this, LoginActivity::class.java))
        }

        findViewById<Button>(R.id.needHelpButton).setOnClickListener {
            // startActivity throws when no installed app handles the first link, and that
            // exception lands in the catch.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_page_id)))
                startActivity(intent)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_page_url))))
            }
        }
    }

    private fun showAnimation() {
        val constraintSet = ConstraintSet()
        // Cloned before the delay so the runnable edits a copy of the starting constraints and
        // applies it in one step.
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.welcomeConstraintLayout))

        Handler().postDelayed({
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.welcomeConstraintLayout))
            // Clearing the logo's bottom constraint lets it settle on its remaining constraints,
            // and the delayed transition animates that move.
            constraintSet.clear(R.id.elfMailImageView, ConstraintSet.BOTTOM)
            constraintSet.setVisibility(R.id.welcomeLayout, View.VISIBLE)
            constraintSet.setVisibility(R.id.elfMailImageView, View.VISIBLE)
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.welcomeConstraintLayout))
        }, DELAY_MILLIS)
    }

    companion object {

        private const val DELAY_MILLIS = 500L
    }

}
