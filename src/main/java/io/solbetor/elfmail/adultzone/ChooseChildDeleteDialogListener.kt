package io.solbetor.elfmail.adultzone

import android.view.View

import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.views.alerts.AreYouSureAlert

internal class ChooseChildDeleteDialogListener internal constructor(internal val viewHolder: AdultZoneActivity.KidViewHolder) : View.OnClickListener {

  /**
   * Asks first; a yes goes to ChooseChildDeleteAction, which deletes the row's kid.
   */
  override fun onClick(v: View) {
    AlertDialogGenerator.show(viewHolder.adapter.activity, AreYouSureAlert(viewHolder.adapter.activity))
        .subscribe(ChooseChildDeleteAction(this))
  }
}
