/*
 * Looks up the five row views by id, checking each one's type, and stores them on the holder.
 * unbind clears those fields once and throws on a second call. No listeners are attached, so only
 * the field assignments are undone.
 */
package io.solbetor.elfmail.chat.alerts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.solbetor.elfmail.R;

public class ElfViewHolder_ViewBinding implements Unbinder {
    private ElfViewHolder target;

    /**
     * Unlike the alert bindings there is no one-argument constructor, since a holder is not itself
     * a View; source is the row's itemView.
     */
    @UiThread
    public ElfViewHolder_ViewBinding(ElfViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the id is missing or the view has
        // another type, for example a dateTextView that is not a TextView.
        target.mElfImageView = Utils.findRequiredViewAsType(source, R.id.elfImageView, "field 'mElfImageView'", ImageView.class);
        target.mChildNameTextView = Utils.findRequiredViewAsType(source, R.id.childNameTextView, "field 'mChildNameTextView'", TextView.class);
        target.mElfNameTextView = Utils.findRequiredViewAsType(source, R.id.elfNameTextView, "field 'mElfNameTextView'", TextView.class);
        target.mDateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'mDateTextView'", TextView.class);
        target.mChangeElfItemLayout = Utils.findRequiredViewAsType(source, R.id.changeElfItemLayout, "field 'mChangeElfItemLayout'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the bound flag be cleared before the five fields are nulled through
        // the old target.
        ElfViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mElfImageView = null;
        target.mChildNameTextView = null;
        target.mElfNameTextView = null;
        target.mDateTextView = null;
        target.mChangeElfItemLayout = null;
    }
}
