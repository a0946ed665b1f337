/*
 * An alert with one action, delete, which emits the DELETE code on the getYes stream; getDismiss
 * and getNo never emit. The layout is inflated into the view itself, and click wiring is skipped
 * in edit mode.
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

public class EditMessageAlert extends ConstraintLayout implements Alert {
    /**
     * The only value ever pushed into mEditDeleteSubject, so every getYes item equals 1.
     */
    private static final int DELETE = 1;
    private final PublishSubject<Integer> mEditDeleteSubject = PublishSubject.create();

    public EditMessageAlert(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public EditMessageAlert(Context context, @Nullable final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout();
    }

    public EditMessageAlert(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.alert_edit_message, this, true);
        if (!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    @OnClick(R.id.deleteTextView)
    public void onDeleteClicked() {
        mEditDeleteSubject.onNext(DELETE);
    }

    @Override
    public Observable<Void> getDismiss() {
        return Observable.never();
    }

    @Override
    public Observable<Integer> getYes() {
        // asObservable hides the subject, so callers can subscribe but cannot push values of their
        // own.
        return mEditDeleteSubject.asObservable();
    }

    @Override
    public Observable<Void> getNo() {
        return Observable.never();
    }
}
