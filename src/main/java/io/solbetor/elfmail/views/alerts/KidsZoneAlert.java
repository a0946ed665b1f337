/*
 * Shows a vertical list of kids, each row with a name, an elf name and an elf portrait, and
 * reports which kid was tapped. The list given to the constructor is stored before the layout is
 * built. The inner adapter reads that field whenever rows are drawn. Row clicks push the kid's ID
 * into a subject that getYes exposes; the no and dismiss streams never emit.
 */
package io.solbetor.elfmail.views.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.solbetor.elfmail.R;
import io.solbetor.elfmail.firestore.model.Kid;
import io.solbetor.elfmail.utils.Alert;
import io.solbetor.elfmail.utils.ElfImageUtil;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class KidsZoneAlert extends ConstraintLayout implements Alert {

    /**
     * A PublishSubject delivers only to current subscribers, so taps made before anyone subscribes
     * to getYes are lost.
     */
    private final PublishSubject<String> mKidsZoneSubject = PublishSubject.create();

    @BindView(R.id.kidsZoneRecyclerView)
    RecyclerView mKidsZoneRecyclerView;

    private List<Kid> mKidList;

    public KidsZoneAlert(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public KidsZoneAlert(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    public KidsZoneAlert(Context context, List<Kid> kidList) {
        super(context);
        // Assigned before buildLayout, so the adapter already has its data when the RecyclerView
        // first asks for items.
        mKidList = kidList;
        buildLayout();
    }

    private void buildLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_kids_zone, this, true);
        if (!isInEditMode()) {
            ButterKnife.bind(this);

            // The adapter is set up only outside the layout editor, where the bound RecyclerView
            // exists.
            KidsZoneAdapter adapter = new KidsZoneAdapter();
            mKidsZoneRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            mKidsZoneRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            mKidsZoneRecyclerView.setAdapter(adapter);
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
    public Observable<String> getYes() {
        // asObservable hides the subject, so callers can listen but cannot push IDs themselves.
        return mKidsZoneSubject.asObservable();
    }

    private class KidsZoneAdapter extends RecyclerView.Adapter<KidsViewHolder> {

        private Context mContext;

        @Override
        public KidsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Kept for onBindViewHolder. RecyclerView creates a holder before binding it, so the
            // context is already set by the time it is read.
            mContext = parent.getContext();

            View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_kids_zone, parent, false);

            return new KidsViewHolder(rowLayout);
        }

        @Override
        public void onBindViewHolder(KidsViewHolder viewHolder, int position) {

            final Kid kid = mKidList.get(position);

            viewHolder.mChildNameTextView.setText(kid.getName());
            viewHolder.mElfNameTextView.setText(mContext.getString(R.string.kid_zone_alert_elf_name, kid.getElfName()));
            // The elf code is turned into an Integer to choose the portrait resource.
            viewHolder.mElfImageView.setImageResource(ElfImageUtil.getElfPortraitImage(Integer.valueOf(kid.getElfCode())));
            // The listener captures this row's kid, so tapping the row at position 2 emits the ID
            // of mKidList.get(2). When a holder is recycled for another position, binding replaces
            // the listener.
            viewHolder.mKidsZoneItemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mKidsZoneSubject.onNext(kid.getKidID());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the stored list directly: three kids give positions 0 to 2.
            return mKidList.size();
        }
    }
}
