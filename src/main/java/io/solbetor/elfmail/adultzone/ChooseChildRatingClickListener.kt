/*
 * Shows a list dialog of five rating labels for one kid row and passes the picked rating to
 * ChooseChildRatingSetAction, which is built with this listener and so can read its adapter and
 * kid.
 */
package io.solbetor.elfmail.adultzone

import android.view.View

import androidx.appcompat.app.AlertDialog

import io.solbetor.elfmail.R
import io.solbetor.elfmail.firestore.model.Kid

internal class ChooseChildRatingClickListener internal constructor(internal val adapter: AdultZoneActivity.ChooseChildAdapter,
                                                                   internal val kid: Kid) : View.OnClickListener {

  /**
   * Offers the ratings 1 (terrible) to 5 (amazing); the one picked goes to
   * ChooseChildRatingSetAction.
   */
  override fun onClick(v: View) {
    // Labels come from string resources in this order, so list index 2 (ok) becomes rating 3
    // through which + 1.
    val ratings = arrayOf(R.string.terrible, R.string.bad, R.string.ok, R.string.good, R.string.amazing)
        .map { adapter.activity.getString(it) }
        .toTypedArray<CharSequence>()
    AlertDialog.Builder(adapter.activity)
        .setTitle(R.string.adult_zone_rating_title)
        .setItems(ratings) { _, which -> ChooseChildRatingSetAction(this).call(which + 1) }
        .show()
  }
}
