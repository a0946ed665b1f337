/*
 * Opens the adult chat for the row's kid by its kidID, then finishes the adult zone, taking it off
 * the back stack; KidViewHolder.bind sets it on every row.
 */
package io.solbetor.elfmail.adultzone

import android.view.View

import io.solbetor.elfmail.chat.adult.AdultChatActivity
import io.solbetor.elfmail.firestore.model.Kid

internal class ChooseChildChatClickListener internal constructor(private val adapter: AdultZoneActivity.ChooseChildAdapter,
                                                                 private val kid: Kid) : View.OnClickListener {

  override fun onClick(v: View) {
    adapter.activity.startActivity(AdultChatActivity.IntentBuilder(adapter.activity).addKidId(kid.kidID).build())
    adapter.activity.finish()
  }
}
