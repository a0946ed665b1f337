/*
 * Shows a purchase prompt for one locked elf: the portrait comes from the position given at
 * construction, and a PurchaseElfPresenter fills in the price, savings and error text. The
 * presenter is created with a new BillingServiceImpl each time the view is attached, and its
 * subscription is released on detach. Taps go into a subject that backs getYes, with 0 for buying
 * this elf and 1 for buying all, so the presenter reads user choices there and drives the UI
 * through the PurchaseElfView methods.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.subscriptions.SubscriptionUtils;
import io.solbetor.common.rx.tuples.RxPair;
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
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class PurchaseElfAlert extends ConstraintLayout implements Alert, PurchaseElfView {

  /**
   * Positions are zero-based; only 1, 2, 3, 4, 5 and 7 have portraits here, and any other value
   * makes buildLayout throw.
   */
  private static final int FOURTH_POSITION = 3;
  private static final int FIFTH_POSITION = 4;
  private static final int SIXTH_POSITION = 5;
  private static final int EIGHT_POSITION = 7;
  private static final int SECOND_POSITION = 1;
  private static final int THIRD_POSITION = 2;
  /**
   * Emits 0 for the single-elf button and 1 for the buy-all text; being a PublishSubject, it gives
   * nothing to subscribers that join after a tap.
   */
  private final PublishSubject<Integer> mPurchaseSubject = PublishSubject.create();
  @BindView(R.id.elfImageView)
  ImageView mElfImageView;
  @BindView(R.id.purchaseButton)
  Button mPurchaseButton;
  @BindView(R.id.subheadTextView)
  TextView mSubheadTextView;
  @BindView(R.id.buyAllTextView)
  TextView mBuyAllTextView;
  private ActivityCheckout mCheckout;
  private int mPosition;
  /**
   * Created afresh in bindView on each attach and unsubscribed on detach, so a re-attached view
   * gets a new presenter binding.
   */
  private CompositeSubscription mSubscriptions;
  private PurchaseElfPresenter mPresenter;

  /**
   * mPosition must be set before buildLayout, which picks the portrait from it.
   */
  public PurchaseElfAlert(Context context, int position, @NonNull ActivityCheckout checkout) {
    super(context);
    mPosition = position;
    mCheckout = Preconditions.checkNotNull(checkout, "checkout");
    buildLayout();
  }

  public PurchaseElfAlert(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    buildLayout();
  }

  public PurchaseElfAlert(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    // Views are inflated and bound first because the switch below writes into mElfImageView.
    LayoutInflater.from(getContext()).inflate(R.layout.alert_purchase_elf, this, true);
    if (!isInEditMode()) {
      ButterKnife.bind(this);
    }
    // Example: position 3 selects elf4_portrait, matching elfNumberReceived's 3 + 1 = 4.
    switch (mPosition) {
      case FOURTH_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf4_portrait);
        break;
      }
      case FIFTH_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf5_portrait);
        break;
      }
      case SIXTH_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf6_portrait);
        break;
      }
      case EIGHT_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf8_portrait);
        break;
      }
      case SECOND_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf2_portrait);
        break;
      }
      case THIRD_POSITION: {
        mElfImageView.setImageResource(R.drawable.elf3_portrait);
        break;
      }
      default: {
        throw new AssertionError("Invalid argument, please use mPosition 1,2,3,4,5 or 7");
      }
    }
  }

  /**
   * The presenter's bind result goes into mSubscriptions, so onDetachedFromWindow ends it.
   */
  private void bindView() {
    mSubscriptions = new CompositeSubscription();
    mPresenter = new PurchaseElfPresenter(new BillingServiceImpl(mCheckout));
    mSubscriptions.add(mPresenter.bind(this));
  }

  /**
   * getDismiss and getNo never emit, so this alert gives no dismiss or decline event of its own.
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
  public Observable<Integer> getYes() {
    return mPurchaseSubject.asObservable();
  }

  /**
   * Each show method passes RxUi.ui a view-updating action with the main-thread scheduler and
   * returns a function from an observable to a Subscription; here an error hides both purchase
   * controls and shows the no-purchase message.
   */
  @Override
  public Func1<Observable<FetchingError>, Subscription> showCannotPurchase() {
    return RxUi.ui(new Action1<FetchingError>() {
      @Override
      public void call(FetchingError error) {
        mSubheadTextView.setVisibility(VISIBLE);
        mSubheadTextView.setText(R.string.purchase_elf_alert_no_iap);
        mPurchaseButton.setVisibility(GONE);
        mBuyAllTextView.setVisibility(GONE);
      }
    }, AndroidSchedulers.mainThread());
  }

  @Override
  public Observable<Integer> elfNumberReceived() {
    //need to add 1 to account for index starting at 0
    return Observable.just(mPosition+1);
  }

  /**
   * pricePair.first is the one-elf price shown on the button, and pricePair.second is the buy-all
   * price shown under it.
   */
  @Override
  public Func1<Observable<RxPair<String, String>>, Subscription> showIapPrice() {
    return RxUi.ui(new Action1<RxPair<String, String>>() {
      @Override
      public void call(RxPair<String, String> pricePair) {
        mPurchaseButton.setVisibility(VISIBLE);
        mBuyAllTextView.setVisibility(VISIBLE);
        mPurchaseButton.setText(
            getContext().getString(R.string.purchase_elf_alert_price, pricePair.first));
        mBuyAllTextView.setText(
            getContext().getString(R.string.purchase_elf_alert_get_all, pricePair.second));
      }
    }, AndroidSchedulers.mainThread());
  }

  @Override
  public Func1<Observable<String>, Subscription> showSavingsText() {
    return RxUi.ui(new Action1<String>() {
      @Override
      public void call(String savings) {
        mSubheadTextView.setVisibility(VISIBLE);
        mSubheadTextView.setText(
            getContext().getString(R.string.purchase_elf_alert_subhead, savings));
      }
    }, AndroidSchedulers.mainThread());
  }

  /**
   * The ButterKnife binding wires these handlers and forwards each click here.
   */
  @OnClick(R.id.purchaseButton)
  public void onPurchaseOneClicked() {
    mPurchaseSubject.onNext(0);
  }

  @OnClick(R.id.buyAllTextView)
  public void onBuyAllClicked() {
    mPurchaseSubject.onNext(1);
  }
}
