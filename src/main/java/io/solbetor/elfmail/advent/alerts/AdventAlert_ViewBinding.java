/*
 * Connects the alert's play and done views to onPlayClicked and onOkClicked through debouncing
 * click listeners, and undoes that wiring in unbind. The one-argument constructor searches the
 * alert itself as the view root.
 */
package io.solbetor.elfmail.advent.alerts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class AdventAlert_ViewBinding implements Unbinder {
    private AdventAlert target;

    private View view7f09011e;

    private View view7f090081;

    @UiThread
    public AdventAlert_ViewBinding(AdventAlert target) {
        this(target, target);
    }

    @UiThread
    public AdventAlert_ViewBinding(final AdventAlert target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks this id; the description string names the
        // handler in that failure message.
        view = Utils.findRequiredView(source, R.id.play, "method 'onPlayClicked'");
        view7f09011e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.done, "method 'onOkClicked'");
        view7f090081 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target doubles as the bound flag, so a second unbind throws instead of clearing
        // listeners twice.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the listeners drops the anonymous classes' captured reference to target, so
        // these views no longer keep the alert reachable.
        view7f09011e.setOnClickListener(null);
        view7f09011e = null;
        view7f090081.setOnClickListener(null);
        view7f090081 = null;
    }
}
