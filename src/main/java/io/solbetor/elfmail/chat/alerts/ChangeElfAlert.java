/*
 * An alert that lists selectable rows in a vertical RecyclerView plus a separate
 * adultZoneTextView, and reports every choice on one Integer stream exposed as getYes. A row click
 * emits its adapter position and the text view click emits -1, so a subscriber can tell them apart
 * by sign. getDismiss and getNo never emit. The adapter is an inner class, so its click listeners
 * push straight into the alert's subject.
 */
package io.solbetor.elfmail.chat.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.solbetor.elfmail.R;
import io.solbetor.elfmail.utils.Alert;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ChangeElfAlert extends ConstraintLayout implements Alert {
    /**
     * Shared by the text view handler and every row listener; as a PublishSubject it delivers an
     * index only to subscribers present at click time.
     */
    private final PublishSubject<Integer> mChangeElfSubject = PublishSubject.create();
    @BindView(R.id.changeElfRecyclerView)
    RecyclerView mChangeElfRecyclerView;

    public ChangeElfAlert(Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public ChangeElfAlert(Context context, @Nullable final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildLayout();
    }

    public ChangeElfAlert(Context context) {
        super(context);
        buildLayout();
    }

    /**
     * The RecyclerView setup sits inside the edit-mode check because mChangeElfRecyclerView is
     * assigned only by ButterKnife.bind; in edit mode the field stays null.
     */
    private void buildLayout() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.alert_change_elf, this, true);
        if (!isInEditMode()) {
            ButterKnife.bind(this);
            final KidsZoneAdapter kidsZoneAdapter = new KidsZoneAdapter();
            mChangeElfRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            mChangeElfRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL));
            mChangeElfRecyclerView.setAdapter(kidsZoneAdapter);
        }
    }

    @OnClick(R.id.adultZoneTextView)
    public void onViewClicked() {
        // -1 cannot clash with row positions, which start at 0.
        mChangeElfSubject.onNext(-1);
    }

    @Override
    public Observable<Void> getDismiss() {
        return Observable.never();
    }

    @Override
    public Observable<Integer> getYes() {
        return mChangeElfSubject.asObservable();
    }

    @Override
    public Observable<Void> getNo() {
        return Observable.never();
    }


    private class KidsZoneAdapter extends RecyclerView.Adapter<ElfViewHolder> {

        @NonNull
        @Override
        public ElfViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the row's layout params resolve.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_change_elf, parent, false);
            return new ElfViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ElfViewHolder holder, final int position) {
            // Each bind sets a fresh listener, replacing the one left from the row's previous
            // position. position is captured at bind time, so the row bound at 1 emits 1.
            holder.mChangeElfItemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeElfSubject.onNext(position);
                }
            });

        }

        /**
         * A fixed count of 2, so positions 0 and 1 are the only row values ever emitted.
         */
        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
