/*
 * Renders the chat as a RecyclerView list with six row layouts. The layout is chosen by whether
 * the kid sent the message and by its payload type, with image and audio handled separately and
 * anything else shown as text. addMessages replaces the whole list and lets DiffUtil dispatch only
 * the rows that changed. Every row shows the text and a relative time. Received text and both
 * audio types forward taps to Callback, and image rows load through Glide and open full screen on
 * tap.
 */
package io.solbetor.elfmail.chat.kid

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import io.solbetor.elfmail.GlideApp
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.chat.MessageViewHolder
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.utils.ElfImageUtil
import io.solbetor.elfmail.utils.FullScreenDialog

import org.ocpsoft.prettytime.PrettyTime

class KidChatAdapter(
  private var kid: Kid
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Current rows in display order; only addMessages changes this list.
   */
  private val messageViewModels = mutableListOf<ChatMessage>()
  var callback: Callback? = null
  /**
   * Taken from the parent in onCreateViewHolder, which always runs before a bind, and used by
   * Glide, analytics and the full-screen dialog.
   */
  private lateinit var context: Context
  private val prettyFormatter: PrettyTime by lazy { PrettyTime() }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    this.context = parent.context
    return when (viewType) {
      SENT_TEXT_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_sent_message, parent, false)
        MessageViewHolder(view)
      }
      SENT_IMG_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_sent_img, parent, false)
        MessageViewHolder(view)
      }
      SENT_VOICE_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_sent_audio, parent, false)
        MessageViewHolder(view)
      }
      RECEIVED_TEXT_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_received_elf_message, parent, false)
        MessageViewHolder(view)
      }
      RECEIVED_IMG_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_recieved_img, parent, false)
        MessageViewHolder(view)
      }
      RECEIVED_VOICE_MESSAGE -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_received_audio, parent, false)
        MessageViewHolder(view)
      }
      else -> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_received_elf_message, parent, false)
        MessageViewHolder(view)
      }
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {

    // Common binding first: the text and a PrettyTime string such as "5 minutes ago". Views a
    // layout lacks are null and are skipped by the safe calls.
    val messageViewModel = messageViewModels[position]

    (holder as MessageViewHolder).apply {
      titleTextView?.text = messageViewModel.payload.text
      messageLayout?.visibility = View.VISIBLE
      sentAtTextView?.text = prettyFormatter.format(messageViewModel.timestamp)
    }

    // Sent text rows get nothing beyond the common binding and no click listener.
    when (holder.itemViewType) {
      RECEIVED_TEXT_MESSAGE -> {
        holder.run {
          messageLayout?.apply {
            setOnClickListener {
              Analytics.logEvent(this@KidChatAdapter.context, "CLICKED", "PLAY_ELF_VOICE", "PLAY_ELF_VOICE")
              // adapterPosition is read at tap time, so it reflects inserts that happened after
              // binding.
              callback?.onPlayClicked(adapterPosition, messageViewModel)
            }
          }

          elfPortraitImageView?.apply {
            setImageResource(ElfImageUtil.getElfPortraitImage(kid.elfCode.toInt()))
          }
        }
      }
      RECEIVED_IMG_MESSAGE, SENT_IMG_MESSAGE -> {
        // Rounds the corners by 18 px. thumbnail(.5f) shows a half-size version first, with light
        // blue while loading and red on error.
        val requestOptions = RequestOptions()
            .transforms(RoundedCorners(18))

        holder.imgView
            ?.apply {
              GlideApp.with(this@KidChatAdapter.context)
                  .load(messageViewModel.payload.path)
                  .thumbnail(.5f)
                  .error(ColorDrawable(ContextCompat.getColor(this@KidChatAdapter.context, R.color.red_alert_title)))
                  .placeholder(ColorDrawable(ContextCompat.getColor(this@KidChatAdapter.context, R.color.lightBlue_loading)))
                  .apply(requestOptions)
                  .into(this)
            }

        holder.imgView
            ?.setOnClickListener {

              // Casts context to AppCompatActivity to reach its fragment manager, so the list has
              // to be hosted in one.
              FullScreenDialog.newInstance(messageViewModel.payload.path)
                  .show((context as AppCompatActivity).supportFragmentManager.beginTransaction(), "TAG")
            }
      }
      RECEIVED_VOICE_MESSAGE, SENT_VOICE_MESSAGE -> {
        holder.run {
          messageLayout?.apply {
            setOnClickListener {
              Analytics.logEvent(this@KidChatAdapter.context, "CLICKED", "PLAY_ELF_VOICE", "PLAY_ELF_VOICE")
              callback?.onPlayClicked(adapterPosition, messageViewModel)
            }
          }
        }
      }
    }
  }

  /**
   * Example: a message from SENDER_KID with type image becomes SENT_IMG_MESSAGE. Any other sender
   * with type text, or with an unknown type, becomes RECEIVED_TEXT_MESSAGE.
   */
  override fun getItemViewType(position: Int): Int {
    val message = messageViewModels[position]

    val payloadType = message.payload.type

    return if (message.sender == SENDER_KID) {
      when (payloadType) {
        PAYLOAD_IMAGE_TYPE -> SENT_IMG_MESSAGE

        PAYLOAD_AUDIO_TYPE -> SENT_VOICE_MESSAGE

        else -> SENT_TEXT_MESSAGE
      }
    } else {
      when (payloadType) {
        PAYLOAD_IMAGE_TYPE -> RECEIVED_IMG_MESSAGE

        PAYLOAD_AUDIO_TYPE -> RECEIVED_VOICE_MESSAGE

        else -> RECEIVED_TEXT_MESSAGE
      }
    }
  }

  override fun getItemCount(): Int {
    return messageViewModels.size
  }

  /**
   * The diff is computed against the old rows before they are replaced, then dispatched, so the
   * list gets exact inserts, removals and changes rather than a full refresh. addAll copies the
   * elements, so later changes to messageList's structure do not reach the adapter.
   */
  fun addMessages(
    messageList: List<ChatMessage>
  ) {
    val result =
      DiffUtil.calculateDiff(KidMessageDiffUtilCallback(oldMessages = messageViewModels, newMessages = messageList))

    messageViewModels.clear()
    messageViewModels.addAll(messageList)

    result.dispatchUpdatesTo(this)
  }

  interface Callback {
    fun onPlayClicked(
      position: Int,
      message: ChatMessage
    )
  }
}

/**
 * View types returned by getItemViewType and matched in onCreateViewHolder and onBindViewHolder.
 */
private const val SENT_TEXT_MESSAGE = 1
private const val SENT_IMG_MESSAGE = 2
private const val SENT_VOICE_MESSAGE = 3
private const val RECEIVED_TEXT_MESSAGE = 4
private const val RECEIVED_IMG_MESSAGE = 5
private const val RECEIVED_VOICE_MESSAGE = 6
