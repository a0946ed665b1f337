/*
 * Fills DeleteRealTimeAlert's two TextView fields from the given view tree and nulls them on
 * unbind. The single-argument constructor uses the alert itself as the root to search.
 */
package io.solbetor.elfmail.views.alerts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class DeleteRealTimeAlert_ViewBinding implements Unbinder {
  private DeleteRealTimeAlert target;

  @UiThread
  public DeleteRealTimeAlert_ViewBinding(DeleteRealTimeAlert target) {
    this(target, target);
  }

  @UiThread
  public DeleteRealTimeAlert_ViewBinding(DeleteRealTimeAlert target, View source) {
    // The target is kept so that unbind can clear the same fields later.
    this.target = target;

    target.mYesTextView = Utils.findRequiredViewAsType(source, R.id.yesTextView, "field 'mYesTextView'", TextView.class);
    target.mNoTextView = Utils.findRequiredViewAsType(source, R.id.noTextView, "field 'mNoTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteRealTimeAlert target = this.target;
    // Unbinding twice is rejected with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mYesTextView = null;
    target.mNoTextView = null;
  }
}
