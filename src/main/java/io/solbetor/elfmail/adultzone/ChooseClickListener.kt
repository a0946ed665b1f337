package io.solbetor.elfmail.adultzone

import android.view.View

import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.views.alerts.DeleteRealTimeAlert

internal class ChooseClickListener internal constructor(internal val adapter: AdultZoneActivity.ChooseChildAdapter) : View.OnClickListener {

  /**
   * Asks first; a yes goes to ChooseChildRealTimeAction, which hides the real-time card for good.
   */
  override fun onClick(v: View) {
    AlertDialogGenerator.show(adapter.activity, DeleteRealTimeAlert(adapter.activity))
        .subscribe(ChooseChildRealTimeAction(this))
  }
}
