/*
 * Assigns the row's layout, image and two text views to the holder's fields and clears them on
 * unbind. Only a target-plus-source constructor exists, matching ButterKnife.bind(holder,
 * itemView), since the holder has no view of its own to search.
 */
package io.solbetor.elfmail.views.alerts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class KidsViewHolder_ViewBinding implements Unbinder {
  private KidsViewHolder target;

  @UiThread
  public KidsViewHolder_ViewBinding(KidsViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or belongs to a different view
    // type. Any change to the row layout must keep these ids and classes.
    target.mKidsZoneItemLayout = Utils.findRequiredViewAsType(source, R.id.kidsZoneItemLayout, "field 'mKidsZoneItemLayout'", ConstraintLayout.class);
    target.mElfImageView = Utils.findRequiredViewAsType(source, R.id.elfImageView, "field 'mElfImageView'", ImageView.class);
    target.mChildNameTextView = Utils.findRequiredViewAsType(source, R.id.childNameTextView, "field 'mChildNameTextView'", TextView.class);
    target.mElfNameTextView = Utils.findRequiredViewAsType(source, R.id.elfNameTextView, "field 'mElfNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KidsViewHolder target = this.target;
    // Guards against a second unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKidsZoneItemLayout = null;
    target.mElfImageView = null;
    target.mChildNameTextView = null;
    target.mElfNameTextView = null;
  }
}
