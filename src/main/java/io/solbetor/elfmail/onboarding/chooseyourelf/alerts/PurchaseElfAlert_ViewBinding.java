/*
 * Connects PurchaseElfAlert's annotated fields and click handlers to views in its inflated layout,
 * as ButterKnife.bind does, and undoes that in unbind. The constructor looks up each required view
 * and assigns it to the target's field, then keeps the two clickable views so their listeners can
 * be removed later.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf.alerts;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class PurchaseElfAlert_ViewBinding implements Unbinder {

  private PurchaseElfAlert target;

  /**
   * Holds the buy-all text view so unbind can clear its click listener.
   */
  private View view2131296330;

  /**
   * Holds the purchase button for the same reason.
   */
  private View view2131296553;

  @UiThread
  public PurchaseElfAlert_ViewBinding(PurchaseElfAlert target) {
    this(target, target);
  }

  @UiThread
  public PurchaseElfAlert_ViewBinding(final PurchaseElfAlert target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time.
    target.mElfImageView = Utils.findRequiredViewAsType(source, R.id.elfImageView, "field 'mElfImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.purchaseButton, "field 'mPurchaseButton' and method 'onPurchaseOneClicked'");
    target.mPurchaseButton = Utils.castView(view, R.id.purchaseButton, "field 'mPurchaseButton'", Button.class);
    view2131296553 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not push two values
    // into the alert's purchase subject.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPurchaseOneClicked();
      }
    });
    target.mSubheadTextView = Utils.findRequiredViewAsType(source, R.id.subheadTextView, "field 'mSubheadTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buyAllTextView, "field 'mBuyAllTextView' and method 'onBuyAllClicked'");
    target.mBuyAllTextView = Utils.castView(view, R.id.buyAllTextView, "field 'mBuyAllTextView'", TextView.class);
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyAllClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseElfAlert target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mElfImageView = null;
    target.mPurchaseButton = null;
    target.mSubheadTextView = null;
    target.mBuyAllTextView = null;

    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
  }
}
