/*
 * Binds the alert's RecyclerView field from a view tree and nulls it on unbind. The one-argument
 * constructor searches the alert itself.
 */
package io.solbetor.elfmail.views.alerts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class KidsZoneAlert_ViewBinding implements Unbinder {
  private KidsZoneAlert target;

  @UiThread
  public KidsZoneAlert_ViewBinding(KidsZoneAlert target) {
    this(target, target);
  }

  @UiThread
  public KidsZoneAlert_ViewBinding(KidsZoneAlert target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a RecyclerView.
    target.mKidsZoneRecyclerView = Utils.findRequiredViewAsType(source, R.id.kidsZoneRecyclerView, "field 'mKidsZoneRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KidsZoneAlert target = this.target;
    // Throws if unbind runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKidsZoneRecyclerView = null;
  }
}
