/*
 * Wires SendMessageAlert's two send options to its click methods. The constructor finds each
 * required view by id under the source and keeps it in a field. It then installs a debouncing
 * click listener that calls onSendNowClicked or onSendLaterClicked on the target. unbind removes
 * both listeners and drops the references; a second unbind throws.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class SendMessageAlert_ViewBinding implements Unbinder {
    private SendMessageAlert target;

    /**
     * Kept only so that unbind can remove the listeners set on these views.
     */
    private View sendNowTextView;
    private View sendLaterTextView;

    @UiThread
    public SendMessageAlert_ViewBinding(SendMessageAlert target) {
        this(target, target);
    }

    @UiThread
    public SendMessageAlert_ViewBinding(final SendMessageAlert target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.sendNowTextView, "method 'onSendNowClicked'");
        sendNowTextView = view;
        // The debouncing listener drops a click that arrives right after another, so a quick
        // double tap emits one send code rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendNowClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.sendLaterTextView, "method 'onSendLaterClicked'");
        sendLaterTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendLaterClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        sendNowTextView.setOnClickListener(null);
        sendNowTextView = null;
        sendLaterTextView.setOnClickListener(null);
        sendLaterTextView = null;
    }
}
