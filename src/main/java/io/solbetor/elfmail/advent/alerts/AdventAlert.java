/*
 * A ConstraintLayout alert that inflates its own layout and exposes button presses as Rx streams:
 * play pushes into mPlaySubject and done into the dismiss stream. getYes and getNo return
 * Observable.never(), so their subscribers never get an item or a completion.
 */
package io.solbetor.elfmail.advent.alerts;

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

public class AdventAlert extends ConstraintLayout implements Alert {
    private final PublishSubject<Void> mDismissSubject = PublishSubject.create();
    /**
     * Exposed as a public field rather than through an Alert method; as a PublishSubject it
     * delivers only clicks made after a subscriber joins.
     */
    public final PublishSubject<Void> mPlaySubject = PublishSubject.create();

    public AdventAlert(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public AdventAlert(Context context, @Nullable final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout();
    }

    public AdventAlert(Context context) {
        super(context);
        buildLayout();
    }

    /**
     * attachToRoot true makes this view the parent of the inflated children. Binding is skipped in
     * the layout editor's edit mode, so previews render without click wiring.
     */
    private void buildLayout() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.alert_advent, this, true);
        if (!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    @OnClick(R.id.play)
    public void onPlayClicked() {
        // null is the only item a Void subject can carry; the emission itself is the signal.
        mPlaySubject.onNext(null);
    }

    @OnClick(R.id.done)
    public void onOkClicked() {
        mDismissSubject.onNext(null);
    }

    @Override
    public Observable<Void> getDismiss() {
        return mDismissSubject.asObservable();
    }

    @Override
    public Observable<Void> getYes() {
        return Observable.never();
    }

    @Override
    public Observable<Void> getNo() {
        return Observable.never();
    }
}
