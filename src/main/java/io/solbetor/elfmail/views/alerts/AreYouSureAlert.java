/*
 * Inflates a yes/no confirmation layout into this ConstraintLayout and exposes its two text views
 * as click streams through the Alert methods. Each constructor inflates and then binds, so the
 * fields are set once construction finishes. The dismiss stream never emits, so only yes or no
 * clicks come out of this alert.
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

public class AreYouSureAlert extends ConstraintLayout implements Alert {

    @BindView(R.id.yesTextView)
    TextView mYesTextView;

    @BindView(R.id.noTextView)
    TextView mNoTextView;

    public AreYouSureAlert(Context context) {
        super(context);
        buildLayout();
    }

    public AreYouSureAlert(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public AreYouSureAlert(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    /**
     * Inflation must come before binding, because binding looks the text views up among the
     * children just attached. Layout editor previews skip binding.
     */
    private void buildLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_are_you_sure, this, true);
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
        return RxView.clicks(mNoTextView);
    }

    @Override
    public Observable<Void> getYes() {
        return RxView.clicks(mYesTextView);
    }
}
