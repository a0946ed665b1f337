/*
 * Fills in the kid-zone button's tour step when no real-time card shows; it makes the same changes
 * as KidZoneOnboarding1: up arrow hidden, down arrow shown, keep-safe texts set.
 */
package io.solbetor.elfmail.adultzone

import android.view.View
import android.widget.TextView

import io.solbetor.elfmail.R

import me.toptas.fancyshowcase.OnViewInflateListener

internal object KidZoneOnboarding2 : OnViewInflateListener {

  override fun onViewInflated(view: View) {
    view.findViewById<View>(R.id.onboardingUpArrowImage).visibility = View.GONE
    view.findViewById<View>(R.id.onboardingDownArrowImage).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.onboardingTitleTextView).setText(R.string.onboarding_keep_safe)
    view.findViewById<TextView>(R.id.onboardingDetailTextView).setText(R.string.onboarding_safe_detail)
  }
}
