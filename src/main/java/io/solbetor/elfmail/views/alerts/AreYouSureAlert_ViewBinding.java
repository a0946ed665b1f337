/*
 * Copies the alert's two TextView references into its package-private fields and clears them again
 * on unbind. ButterKnife.bind(this) in the alert passes the alert as both target and source.
 */
package io.solbetor.elfmail.views.alerts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class AreYouSureAlert_ViewBinding implements Unbinder {
  private AreYouSureAlert target;

  @UiThread
  public AreYouSureAlert_ViewBinding(AreYouSureAlert target) {
    this(target, target);
  }

  @UiThread
  public AreYouSureAlert_ViewBinding(AreYouSureAlert target, View source) {
    this.target = target;

    // Lookup throws if the id is absent or the view is not a TextView.
    target.mYesTextView = Utils.findRequiredViewAsType(source, R.id.yesTextView, "field 'mYesTextView'", TextView.class);
    target.mNoTextView = Utils.findRequiredViewAsType(source, R.id.noTextView, "field 'mNoTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreYouSureAlert target = this.target;
    // A second unbind throws, because the first one nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mYesTextView = null;
    target.mNoTextView = null;
  }
}
