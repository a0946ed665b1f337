/*
 * Compares two ChatMessage lists for RecyclerView's DiffUtil, matching items by hash code and
 * comparing their contents with equals.
 */
package io.solbetor.elfmail.chat.adult

import androidx.recyclerview.widget.DiffUtil
import io.solbetor.elfmail.firestore.model.ChatMessage

class AdultMessageDiffUtilCallback(
    private val oldMessages: List<ChatMessage>,
    private val newMessages: List<ChatMessage>
) :
    DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Items with equal hashCode values count as the same item, and areContentsTheSame then
        // decides whether they need rebinding.
        return oldMessages[oldItemPosition].hashCode() == newMessages[newItemPosition].hashCode()
    }

    override fun getOldListSize(): Int {
        return oldMessages.count()
    }

    override fun getNewListSize(): Int {
        return newMessages.count()
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldMessages[oldItemPosition] == newMessages[newItemPosition]
    }


}
