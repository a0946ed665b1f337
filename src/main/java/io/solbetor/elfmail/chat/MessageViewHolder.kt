/*
 * Holds the views of one chat row so the adapter can fill them without looking them up again on
 * each bind. Each field is nullable so one holder can serve several row layouts: an id missing
 * from the inflated layout leaves its field null, and the adapter's safe calls then skip that
 * view.
 */
package io.solbetor.elfmail.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import io.solbetor.elfmail.R

class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var titleTextView: TextView? = view.findViewById(R.id.chatTitleTextView)
    var imgView: ImageView? = view.findViewById(R.id.image_view)
    var sentAtTextView: TextView? = view.findViewById(R.id.sentAtTextView)
    var messageLayout: ConstraintLayout? = view.findViewById(R.id.messageLayout)
    var elfPortraitImageView: ImageView? = view.findViewById(R.id.elfPortraitImageView)
}
