/*
 * Connects a PurchaseSpeechAlert to its inflated layout. The constructor finds the purchase button
 * and the subhead by id under the source view, checks each against its expected type and stores it
 * in the alert's fields; unbind clears those fields. The one-argument constructor searches within
 * the alert itself.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class PurchaseSpeechAlert_ViewBinding implements Unbinder {
    private PurchaseSpeechAlert target;

    @UiThread
    public PurchaseSpeechAlert_ViewBinding(PurchaseSpeechAlert target) {
        this(target, target);
    }

    @UiThread
    public PurchaseSpeechAlert_ViewBinding(PurchaseSpeechAlert target, View source) {
        this.target = target;

        target.mPurchaseButton = Utils.findRequiredViewAsType(source, R.id.purchaseButton, "field 'mPurchaseButton'", Button.class);
        target.mSubheadTextView = Utils.findRequiredViewAsType(source, R.id.subheadTextView, "field 'mSubheadTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseSpeechAlert target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPurchaseButton = null;
        target.mSubheadTextView = null;
    }
}
