/*
 * Holds the four views of one kids-zone list row, so the adapter in KidsZoneAlert can fill them
 * without repeated lookups.
 */
package io.solbetor.elfmail.views.alerts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.solbetor.elfmail.R;

class KidsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.elfImageView)
    ImageView mElfImageView;

    @BindView(R.id.childNameTextView)
    TextView mChildNameTextView;

    @BindView(R.id.elfNameTextView)
    TextView mElfNameTextView;

    @BindView(R.id.kidsZoneItemLayout)
    ConstraintLayout mKidsZoneItemLayout;

    KidsViewHolder(View itemView) {
        super(itemView);
        // The two-argument bind is needed because the holder is not itself a View. The row view is
        // the root that gets searched.
        ButterKnife.bind(this, itemView);
    }
}
