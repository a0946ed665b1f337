/*
 * A constraint layout alert that offers an in-app purchase of the speech upgrade and reports the
 * store's answer. When the alert is attached to a window, it builds a PurchaseSpeechPresenter over
 * a BillingServiceImpl that wraps the given checkout, and binds itself as the view. The presenter
 * then calls showIapPrice with the price, or showCannotPurchase on a billing error. getYes turns
 * clicks on the purchase button into the alert's yes signal. Detaching unsubscribes what the bind
 * created, and the next attach builds a fresh presenter and subscriptions. The purchase button
 * appears only when the parent-zone flag is set; otherwise the subhead text shows instead.
 */
package io.solbetor.elfmail.chat.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.subscriptions.SubscriptionUtils;
import io.solbetor.common.rx.ui.RxUi;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.iap.BillingServiceImpl;
import io.solbetor.elfmail.utils.Alert;

import org.solovyev.android.checkout.ActivityCheckout;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PurchaseSpeechAlert extends ConstraintLayout implements Alert, PurchaseSpeechView {

    /**
     * Rebuilt on every attach, so this holds only the presenter from the most recent attach.
     */
    private PurchaseSpeechPresenter mPresenter;
    private boolean mIsParentZone;
    /**
     * Null until the first attach. It holds the subscription returned by the presenter's bind and
     * is unsubscribed on detach.
     */
    private CompositeSubscription mSubscriptions;
    private ActivityCheckout mCheckout;
    @BindView(R.id.purchaseButton)
    Button mPurchaseButton;
    @BindView(R.id.subheadTextView)
    TextView mSubheadTextView;

    /**
     * The flag and checkout are assigned before buildLayout, because buildLayout reads the flag to
     * choose between showing the button and showing the subhead.
     */
    public PurchaseSpeechAlert(Context context, boolean isParentZone, @NonNull ActivityCheckout checkout) {
        super(context);
        mIsParentZone = isParentZone;
        mCheckout = Preconditions.checkNotNull(checkout, "checkout");
        buildLayout();
    }

    /**
     * Layout-inflation constructor: the flag stays false and no checkout is set, so buildLayout
     * hides the purchase button.
     */
    public PurchaseSpeechAlert(Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    public PurchaseSpeechAlert(Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        SubscriptionUtils.unsubscribe(mSubscriptions);
    }

    private void buildLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.alert_purchase_speech, this, true);

        if (!isInEditMode()) {
            ButterKnife.bind(this);
        }

        // Outside the parent zone the alert only informs: the button is gone and the subhead is
        // shown.
        if (!mIsParentZone) {
            mPurchaseButton.setVisibility(View.GONE);
            mSubheadTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every attach and pairs with the unsubscribe in onDetachedFromWindow. Because of
     * this, the billing load and its view updates last only while the view is attached.
     */
    private void bindView() {
        mSubscriptions = new CompositeSubscription();

        mPresenter = new PurchaseSpeechPresenter(new BillingServiceImpl(mCheckout));

        mSubscriptions.add(mPresenter.bind(this));
    }

    /**
     * Dismiss and no never emit, so this alert can signal only through yes.
     */
    @Override
    public Observable<Void> getDismiss() {
        return Observable.never();
    }

    @Override
    public Observable<Void> getNo() {
        return Observable.never();
    }

    @Override
    public Observable<Void> getYes() {
        return RxView.clicks(mPurchaseButton);
    }

    /**
     * Returns a binder that the presenter applies to its error stream. Each error is handled on
     * the main thread; in the parent zone it replaces the button with a no-purchase message.
     * Outside the parent zone errors change nothing, since the button is already hidden there.
     */
    @Override
    public Func1<Observable<FetchingError>, Subscription> showCannotPurchase() {
        return RxUi.ui(new Action1<FetchingError>() {
            @Override
            public void call(FetchingError fetchingError) {
                if (mIsParentZone) {

                    mPurchaseButton.setVisibility(View.GONE);
                    mSubheadTextView.setVisibility(View.VISIBLE);

                    mSubheadTextView.setText(R.string.purchase_speech_alert_no_iap);
                }
            }
        }, AndroidSchedulers.mainThread());
    }

    /**
     * Example: a price string "$0.99" becomes the button label through the
     * purchase_speech_alert_price format, and the button is made visible again. Outside the parent
     * zone, prices are ignored.
     */
    @Override
    public Func1<Observable<String>, Subscription> showIapPrice() {
        return RxUi.ui(new Action1<String>() {
            @Override
            public void call(String price) {
                if (mIsParentZone) {

                    mPurchaseButton.setVisibility(View.VISIBLE);
                    mSubheadTextView.setVisibility(View.VISIBLE);

                    mPurchaseButton.setText(getContext().getString(R.string.purchase_speech_alert_price, price));
                }
            }
        }, AndroidSchedulers.mainThread());
    }
}
