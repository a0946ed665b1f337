/*
 * Presents the delete-real-time layout as a two-choice alert. It inflates that layout into this
 * ConstraintLayout, binds the yes and no text views, and turns their clicks into streams. Outside
 * the layout editor, construction always ends with the views bound. The dismiss stream never
 * emits, so callers react only to yes or no.
 */
package io.solbetor.elfmail.views.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;

import io.solbetor.elfmail.R;
import io.solbetor.elfmail.utils.Alert;

import rx.Observable;

public class DeleteRealTimeAlert extends ConstraintLayout implements Alert {

    @BindView(R.id.yesTextView)
    TextView mYesTextView;

    @BindView(R.id.noTextView)
    TextView mNoTextView;

    public DeleteRealTimeAlert(Context context) {
        super(context);
        buildLayout();
    }

    public DeleteRealTimeAlert(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public DeleteRealTimeAlert(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    /**
     * Order matters: binding searches this view's children, so the layout has to be attached
     * first, with attachToRoot set to true. Preview rendering skips binding, which leaves the
     * fields null there.
     */
    private void buildLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_delete_real_time, this, true);
        if (!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    @Override
    public Observable<Void> getDismiss() {
        return Observable.never();
    }

    @Override
    public Observable<Void> getNo() {
        // Each subscription installs a click listener on the view, so a newer subscriber replaces
        // an earlier one's listener.
        return RxView.clicks(mNoTextView);
    }

    @Override
    public Observable<Void> getYes() {
        return RxView.clicks(mYesTextView);
    }
}
