package io.solbetor.elfmail.adultzone

import android.content.Context

import rx.functions.Action1

internal class ChooseChildRealTimeAction(private val listener: ChooseClickListener) : Action1<Any> {

  /**
   * The file name and key repeat PREF_NAME and PREF_HAS_DELETED_REAL_TIME, which are private in
   * AdultZoneActivity, so keep the literals in step.
   */
  override fun call(o: Any?) {
    // Remember that the real-time card was dismissed, then redraw the list without it
    listener.adapter.activity.getSharedPreferences("io.solbetor.elfmail.pincode.SharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("has_dismissed_real_time", true).apply()
    listener.adapter.activity.adapter?.notifyDataSetChanged()
  }
}
