/*
 * Sets the same welcome texts as WelcomeOnboarding1 for the first tour step when no real-time card
 * shows; arrows stay as inflated.
 */
package io.solbetor.elfmail.adultzone

import android.view.View
import android.widget.TextView

import io.solbetor.elfmail.R

import me.toptas.fancyshowcase.OnViewInflateListener

internal object WelcomeOnboarding2 : OnViewInflateListener {

  override fun onViewInflated(view: View) {
    view.findViewById<TextView>(R.id.onboardingTitleTextView).setText(R.string.onboarding_adult_welcome)
    view.findViewById<TextView>(R.id.onboardingDetailTextView).setText(R.string.onboarding_adult_explain)
  }
}
