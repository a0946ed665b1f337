/*
 * Shows a chat's messages in a RecyclerView with six row kinds, picked from who sent the message
 * and whether its payload is an image, audio or text. getItemViewType decides the kind,
 * onCreateViewHolder inflates the matching layout into a shared MessageViewHolder, and
 * onBindViewHolder fills the views and attaches handlers. Deletes and audio playback are not
 * handled here; they go out through Callback, which the hosting activity implements. addMessages
 * swaps in the whole new list and lets DiffUtil work out the row changes.
 */
package io.solbetor.elfmail.chat.adult

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import io.solbetor.elfmail.GlideApp
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.chat.MessageViewHolder
import io.solbetor.elfmail.chat.alerts.EditMessageAlert
import io.solbetor.elfmail.chat.kid.SENDER_KID
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.utils.FullScreenDialog
import io.solbetor.elfmail.views.alerts.AreYouSureAlert

import org.ocpsoft.prettytime.PrettyTime

/**
 * View type ids: rows from SENDER_KID use the SENT ids, and every other sender uses the RECEIVED
 * ids.
 */
private const val RECEIVED_IMG_MESSAGE = 5
private const val SENT_IMG_MESSAGE = 2
private const val SENT_TEXT_MESSAGE = 1
private const val SENT_VOICE_MESSAGE = 3
private const val RECEIVED_TEXT_MESSAGE = 4
private const val RECEIVED_VOICE_MESSAGE = 6

class AdultChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val messageViewModels = mutableListOf<ChatMessage>()

    /**
     * Set in onCreateViewHolder, which RecyclerView always runs before binding a new holder, so
     * onBindViewHolder can use it.
     */
    private lateinit var context: Context

    var callback: Callback? = null

    private val prettyFormatter by lazy { PrettyTime() }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            context = parent.context;
            // Each view type gets its own layout; any id outside the six falls back to the elf
            // message layout.
            return when (viewType) {
                SENT_TEXT_MESSAGE -> MessageViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.list_item_sent_message, parent, false))
                SENT_IMG_MESSAGE -> MessageViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.list_item_sent_img, parent, false))
                SENT_VOICE_MESSAGE-> MessageViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.list_item_sent_audio, parent, false))
                RECEIVED_TEXT_MESSAGE -> MessageViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.list_item_received_message, parent, false))
            RECEIVED_IMG_MESSAGE -> MessageViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_item_recieved_img, parent, false))
            RECEIVED_VOICE_MESSAGE -> MessageViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_item_received_audio, parent, false))


            else -> MessageViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.list_item_received_elf_message, parent, false));
            }
        }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val messageViewModel = messageViewModels[position]
        val messageHolder = holder as MessageViewHolder
        // Every row gets text and a relative time such as "3 minutes ago"; image and audio layouts
        // that lack the text view skip it through the null-safe holder fields.
        messageHolder.titleTextView?.text = messageViewModel.payload.text
        messageHolder.messageLayout?.visibility = View.VISIBLE
        messageHolder.sentAtTextView?.text = prettyFormatter.format(messageViewModel.timestamp)
        val viewHolderType = holder.itemViewType

        // Long press opens the edit menu. Only a result equal to 1 opens the confirmation dialog,
        // and any emission from that confirmation asks the callback to delete the message bound
        // here.
        val longClick = View.OnLongClickListener {
            EditMessageAlert(context).let {
                AlertDialogGenerator.show(context, it).subscribe {
                    if (it as Int == 1) {
                        AreYouSureAlert(context).let {
                            AlertDialogGenerator.show(context, it).subscribe {
                                callback?.onDeleteMessageClicked(messageViewModel)
                            }
                        }

                    }

                }
            }
            true
        }

        messageHolder.messageLayout?.setOnLongClickListener (longClick)
        messageHolder.imgView?.setOnLongClickListener (longClick)

        // Click handlers are set only for image and audio types. A holder is only reused for rows
        // of the same view type, so a handler set here never carries over to a row of a different
        // kind.
        if (viewHolderType == SENT_IMG_MESSAGE || viewHolderType == RECEIVED_IMG_MESSAGE) {
            // set image into the image view
            val options = RequestOptions()
                    .transforms(FitCenter(), RoundedCorners(32))
            messageHolder.imgView?.let {
                GlideApp.with(context)
                        .load(messageViewModel.payload.path)
                        .thumbnail(0.5f)
                        .error(ColorDrawable(ContextCompat.getColor(context, R.color.red_alert_title)))
                        .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.lightBlue_loading)))

                        .apply(options)
                        .into(it)
            }
            messageHolder.imgView?.setOnClickListener {
                // Opening the full-screen viewer needs a fragment manager, so this cast requires
                // the adapter's context to be an AppCompatActivity.
                FullScreenDialog.newInstance(messageViewModel.payload.path)
                        .show((context as AppCompatActivity).supportFragmentManager.beginTransaction(), "TAG")
            }

        } else if(viewHolderType == SENT_VOICE_MESSAGE || viewHolderType == RECEIVED_VOICE_MESSAGE) {
            messageHolder.messageLayout?.setOnClickListener {
                Analytics.logEvent(context, "CLICKED", "PLAY_ELF_VOICE", "PLAY_ELF_VOICE")
                // adapterPosition is read when the click happens, so it reflects any shifts since
                // the row was bound.
                callback?.onPlayClicked(holder.adapterPosition,  messageViewModel)
            }
        }

    }

    /**
     * Example: a kid message with an image payload gives SENT_IMG_MESSAGE (2), while the same
     * payload from any other sender gives RECEIVED_IMG_MESSAGE (5); unknown payload types count as
     * text.
     */
    override fun getItemViewType(position: Int): Int {
        val messageViewModel = messageViewModels[position]
        val payloadType = messageViewModel.payload.type
        return if (messageViewModel.sender == SENDER_KID) {
            if (payloadType == PAYLOAD_IMAGE_TYPE) SENT_IMG_MESSAGE
            else if (payloadType == PAYLOAD_AUDIO_TYPE) SENT_VOICE_MESSAGE
            else SENT_TEXT_MESSAGE
        } else {
            if (payloadType == PAYLOAD_IMAGE_TYPE) RECEIVED_IMG_MESSAGE
            else if (payloadType == PAYLOAD_AUDIO_TYPE) RECEIVED_VOICE_MESSAGE
            else RECEIVED_TEXT_MESSAGE
        }
    }

    override fun getItemCount() = messageViewModels.size

    /**
     * The diff callback gets a reference to messageViewModels itself, so the diff must be computed
     * before clear and addAll, or it would compare against the new list. dispatchUpdatesTo then
     * notifies only the rows that changed, keeping row animations.
     */
    fun addMessages(messageList: List<ChatMessage>) {
        val messageDiffUtilCallback =
                AdultMessageDiffUtilCallback(
                        oldMessages = messageViewModels,
                        newMessages = messageList
                )
        val result = DiffUtil.calculateDiff(messageDiffUtilCallback)
        messageViewModels.clear()
        messageViewModels.addAll(messageList)
        result.dispatchUpdatesTo(this)
    }


    /**
     * Implemented by AdultChatActivity, which turns deletes into a presenter stream and plays
     * audio itself.
     */
    interface Callback {
        fun onPlayClicked(position: Int, messageViewModel: ChatMessage)
        fun onDeleteMessageClicked(messageViewModel: ChatMessage)
    }
}
