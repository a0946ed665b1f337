/*
 * A constraint layout alert that offers to send a message now or later. The view binder routes
 * taps on the two text views to the click methods. These push SEND_NOW (1) or SEND_LATER (2) into
 * a subject that getYes exposes. Dismiss and no never emit, so yes is the only outcome this alert
 * reports.
 */
package io.solbetor.elfmail.chat.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.solbetor.elfmail.R;
import io.solbetor.elfmail.utils.Alert;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SendMessageAlert extends ConstraintLayout implements Alert {

    private static final int SEND_NOW = 1;
    private static final int SEND_LATER = 2;

    /**
     * A publish subject keeps no history: only subscribers attached before a tap receive its code.
     * getYes hands out the subject behind a plain observable, so callers cannot push values into
     * it.
     */
    private final PublishSubject<Integer> mSendSubject = PublishSubject.create();

    public SendMessageAlert(Context context) {
        super(context);
        buildLayout();
    }

    public SendMessageAlert(Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public SendMessageAlert(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    private void buildLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_send_message, this, true);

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
        return Observable.never();
    }

    @Override
    public Observable<Integer> getYes() {
        return mSendSubject.asObservable();
    }

    @OnClick(R.id.sendNowTextView)
    public void onSendNowClicked() {
        mSendSubject.onNext(SEND_NOW);
    }

    @OnClick(R.id.sendLaterTextView)
    public void onSendLaterClicked() {
        mSendSubject.onNext(SEND_LATER);
    }
}
