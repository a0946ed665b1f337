/*
 * Fills in the tour step that points at the add-kid toolbar item when no real-time card is
 * showing; its changes match AddNewKidOnboarding1's: toolbar arrow shown, vertical arrows hidden,
 * add-child texts set.
 */
package io.solbetor.elfmail.adultzone

import android.view.View
import android.widget.TextView

import io.solbetor.elfmail.R

import me.toptas.fancyshowcase.OnViewInflateListener

internal object AddNewKidOnboarding2 : OnViewInflateListener {

  override fun onViewInflated(view: View) {
    view.findViewById<View>(R.id.onboardingUpArrowImage).visibility = View.GONE
    view.findViewById<View>(R.id.onboardingDownArrowImage).visibility = View.GONE
    view.findViewById<View>(R.id.onboardingToolbarArrowImage).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.onboardingTitleTextView).setText(R.string.onboarding_add_child)
    view.findViewById<TextView>(R.id.onboardingDetailTextView).setText(R.string.onboarding_add_detail)
  }
}
