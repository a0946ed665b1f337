/*
 * Wires deleteTextView clicks to onDeleteClicked through a debouncing listener and removes that
 * listener in unbind. The search root defaults to the alert itself.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class EditMessageAlert_ViewBinding implements Unbinder {
    private EditMessageAlert target;

    private View view7f090078;

    @UiThread
    public EditMessageAlert_ViewBinding(EditMessageAlert target) {
        this(target, target);
    }

    @UiThread
    public EditMessageAlert_ViewBinding(final EditMessageAlert target, View source) {
        this.target = target;

        View view;
        // Fails with the given description if deleteTextView is missing from the layout, so a
        // renamed id shows up at bind time rather than on click.
        view = Utils.findRequiredView(source, R.id.deleteTextView, "method 'onDeleteClicked'");
        view7f090078 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind works only once: target is the flag, and a repeat call throws instead of clearing
        // a listener that is already null.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f090078.setOnClickListener(null);
        view7f090078 = null;
    }
}
