/*
 * Turns the shared onboarding layout into the real-time card's step by hiding the generic up
 * arrow, title and detail and showing their real-time counterparts. It sets no text and leaves the
 * down and toolbar arrows as inflated.
 */
package io.solbetor.elfmail.adultzone

import android.view.View
import android.widget.TextView

import io.solbetor.elfmail.R

import me.toptas.fancyshowcase.OnViewInflateListener

internal object RealTimeOnboarding : OnViewInflateListener {

  override fun onViewInflated(view: View) {
    view.findViewById<View>(R.id.onboardingUpArrowImage).visibility = View.GONE
    view.findViewById<TextView>(R.id.onboardingTitleTextView).visibility = View.GONE
    view.findViewById<TextView>(R.id.onboardingDetailTextView).visibility = View.GONE
    view.findViewById<View>(R.id.realTimeUpArrowImage).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.realTimeTitleTextView).visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.realTimeDetailTextView).visibility = View.VISIBLE
  }
}
