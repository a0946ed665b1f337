/*
 * Tells DiffUtil how the adapter's old message list maps onto a new one. Rows are the same item
 * when their hash codes match, and they are unchanged when the messages are equal.
 */
package io.solbetor.elfmail.chat.kid

import androidx.recyclerview.widget.DiffUtil

import io.solbetor.elfmail.firestore.model.ChatMessage

class KidMessageDiffUtilCallback(
  private val oldMessages: List<ChatMessage>,
  private val newMessages: List<ChatMessage>
) : DiffUtil.Callback() {

  override fun areItemsTheSame(
    oldItemPosition: Int,
    newItemPosition: Int
  ): Boolean {
    // Items with equal hash codes are paired, and areContentsTheSame then decides whether a paired
    // row needs rebinding.
    return oldMessages[oldItemPosition].hashCode() == newMessages[newItemPosition].hashCode()
  }

  override fun getOldListSize(): Int {
    return oldMessages.size
  }

  override fun getNewListSize(): Int {
    return newMessages.size
  }

  override fun areContentsTheSame(
    oldItemPosition: Int,
    newItemPosition: Int
  ): Boolean {
    // Uses ChatMessage equality; a false result makes DiffUtil report a change for that row.
    return oldMessages[oldItemPosition] == newMessages[newItemPosition]
  }
}
