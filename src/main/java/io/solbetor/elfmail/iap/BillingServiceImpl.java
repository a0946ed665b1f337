/*
 * Turns the Checkout library's callback API into Rx streams of loading states, where each load
 * emits FetchingStart and then a FetchingComplete or FetchingError from the callback. Every stream
 * ends in replay().autoConnect(), so the work starts on the first subscription and later
 * subscribers get the same replayed states rather than a second request. The two inventory loads
 * build a fresh Inventory through the shared ActivityCheckout and store it in a field, and
 * isActive is built on the purchase load.
 */
package io.solbetor.elfmail.iap;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart;
import io.solbetor.common.rx.loaders.stateful.states.State;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

import rx.Observable;

import timber.log.Timber;

public class BillingServiceImpl implements BillingService {

  @NonNull
  private final ActivityCheckout mCheckout;

  /**
   * Inventory from the latest loadPurchases or loadSkuPurchaseItems subscription; each of those
   * replaces it when its stream starts.
   */
  private Inventory mInventory;

  public BillingServiceImpl(@NonNull ActivityCheckout checkout) {
    mCheckout = Preconditions.checkNotNull(checkout, "checkout");
  }

  @Override
  public Observable<State> loadPurchases(@NonNull final String... skus) {
    Preconditions.checkNotNull(skus, "skus");
    // The body runs once, because autoConnect connects the source a single time; late subscribers
    // receive the replayed FetchingStart too.
    return Observable.<State>create(subscriber -> {
      subscriber.onNext(new FetchingStart());
      mInventory = mCheckout.makeInventory();
      // loadAllPurchases fills in what the user owns and loadSkus asks for details of the given
      // in-app SKUs; both arrive together in one onLoaded call.
      mInventory.load(
          Inventory.Request.create()
              .loadAllPurchases()
              .loadSkus(ProductTypes.IN_APP, skus), new Inventory.Callback() {
            @Override
            public void onLoaded(@Nonnull Inventory.Products products) {
              final Inventory.Product product = products.get(ProductTypes.IN_APP);
              if (!product.supported) {
                // billing is not supported, user can't purchase anything
                final Exception error = new Exception("Billing is not supported");
                subscriber.onNext(new FetchingError(error));
                Timber.w(error);
                return;
              }
              subscriber.onNext(new FetchingComplete<>(product));
            }
          });
    }).replay().autoConnect();
  }

  /**
   * Dropping FetchingStart lets take(1) pick the first outcome and complete after that single
   * value; a FetchingError maps to false because the map requires a FetchingComplete.
   */
  @Override
  public Observable<Boolean> isActive() {
    // True only when billing reports the pro product bought; unsupported billing answers false.
    return loadPurchases(SkuConstants.IO_SOLBETOR_ELFMAIL_PRO)
        .filter(state -> !(state instanceof FetchingStart))
        .map(state -> state instanceof FetchingComplete
            && ((Inventory.Product) ((FetchingComplete) state).getContent()).isPurchased(SkuConstants.IO_SOLBETOR_ELFMAIL_PRO))
        .take(1);
  }

  @Override
  public Observable<State> loadMakePurchase(@NonNull String sku) {
    Preconditions.checkNotNull(sku, "sku");
    return Observable.<State>create(subscriber -> {
      subscriber.onNext(new FetchingStart());
      // The listener turns success into a FetchingComplete carrying the Purchase and failure into
      // a FetchingError carrying the library's exception; the response code is not forwarded.
      mCheckout.startPurchaseFlow(ProductTypes.IN_APP, sku, null, new EmptyRequestListener<Purchase>() {
        @Override
        public void onSuccess(@Nonnull Purchase result) {
          super.onSuccess(result);
          subscriber.onNext(new FetchingComplete<>(result));
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
          super.onError(response, e);
          subscriber.onNext(new FetchingError(e));
          Timber.w(e);
        }
      });
    }).replay().autoConnect();
  }

  @Override
  public Observable<State> loadSkuPurchaseItems(@NonNull String... skus) {
    Preconditions.checkNotNull(skus, "skus");
    return Observable.<State>create(subscriber -> {
      subscriber.onNext(new FetchingStart());
      mInventory = mCheckout.makeInventory();
      mInventory.load(Inventory.Request.create().loadSkus(ProductTypes.IN_APP, skus), new Inventory.Callback() {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
          final Inventory.Product product = products.get(ProductTypes.IN_APP);
          // An empty SKU list counts the same as unsupported billing, so the caller gets the same
          // FetchingError message when no SKU details came back.
          if (!product.supported || product.getSkus().size() == 0) {
            // billing is not supported, user can't purchase anything
            final Exception error = new Exception("Billing is not supported");
            subscriber.onNext(new FetchingError(error));
            Timber.w(error);
            return;
          }
          subscriber.onNext(new FetchingComplete<>(product));
        }
      });
    }).replay().autoConnect();
  }
}
