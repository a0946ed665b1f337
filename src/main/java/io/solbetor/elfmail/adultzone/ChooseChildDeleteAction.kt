/*
 * Logs DELETE_ELF and emits the holder's current kid on deleteKidSubject, which the presenter
 * reads through kidDeleteReceived; the argument is ignored.
 */
package io.solbetor.elfmail.adultzone

import io.solbetor.elfmail.analytics.Analytics

import rx.functions.Action1

internal class ChooseChildDeleteAction(private val dialogListener: ChooseChildDeleteDialogListener) : Action1<Any> {

  override fun call(o: Any?) {
    Analytics.logEvent(dialogListener.viewHolder.adapter.activity, "DELETE_ELF")
    dialogListener.viewHolder.adapter.activity.deleteKidSubject.onNext(dialogListener.viewHolder.kid)
  }
}
