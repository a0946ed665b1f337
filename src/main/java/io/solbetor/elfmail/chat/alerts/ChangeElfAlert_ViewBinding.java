/*
 * Assigns the alert's RecyclerView field and hooks adultZoneTextView to onViewClicked with a
 * debouncing listener. unbind nulls both, so the alert and these views stop referencing each
 * other.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class ChangeElfAlert_ViewBinding implements Unbinder {
    private ChangeElfAlert target;

    private View view7f090022;

    @UiThread
    public ChangeElfAlert_ViewBinding(ChangeElfAlert target) {
        this(target, target);
    }

    @UiThread
    public ChangeElfAlert_ViewBinding(final ChangeElfAlert target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also checks that the found view is a RecyclerView, failing with
        // the quoted field description if it is not.
        target.mChangeElfRecyclerView = Utils.findRequiredViewAsType(source, R.id.changeElfRecyclerView, "field 'mChangeElfRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.adultZoneTextView, "method 'onViewClicked'");
        view7f090022 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the field can be nulled first while the old target is still cleared
        // below; a repeat call throws.
        ChangeElfAlert target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChangeElfRecyclerView = null;

        view7f090022.setOnClickListener(null);
        view7f090022 = null;
    }
}
