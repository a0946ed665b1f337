/*
 * Opens the adult chat for the given kid by its kidID, like ChooseChildChatClickListener but
 * without finishing, so the adult zone stays beneath the chat.
 */
package io.solbetor.elfmail.adultzone

import android.view.View

import io.solbetor.elfmail.chat.adult.AdultChatActivity
import io.solbetor.elfmail.firestore.model.Kid

internal class ChooseChildOpenChatListener internal constructor(private val adapter: AdultZoneActivity.ChooseChildAdapter,
                                                                private val kid: Kid) : View.OnClickListener {

  override fun onClick(v: View) {
    adapter.activity.startActivity(AdultChatActivity.IntentBuilder(adapter.activity).addKidId(kid.kidID).build())
  }
}
