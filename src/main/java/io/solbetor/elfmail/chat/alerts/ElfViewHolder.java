/*
 * Holds references to one change-elf row's image, its three text views and its clickable
 * container, filled by ButterKnife.bind from the row view at construction. ChangeElfAlert's
 * adapter sets click listeners on the container.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.solbetor.elfmail.R;

class ElfViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.elfImageView)
    ImageView mElfImageView;
    @BindView(R.id.childNameTextView)
    TextView mChildNameTextView;
    @BindView(R.id.elfNameTextView)
    TextView mElfNameTextView;
    @BindView(R.id.dateTextView)
    TextView mDateTextView;
    @BindView(R.id.changeElfItemLayout)
    ConstraintLayout mChangeElfItemLayout;

    ElfViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
