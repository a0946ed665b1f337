/*
 * Turns the billing service's load of the speech product into view updates. bind starts one shared
 * load of that SKU. Each FetchingError goes to the view's showCannotPurchase, and each
 * FetchingComplete is reduced to the product's price string for showIapPrice. The returned
 * subscription covers both branches, so unsubscribing it stops both.
 */
package io.solbetor.elfmail.chat.alerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.filters.FilterNotNull;
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete;
import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.loaders.stateful.states.State;
import io.solbetor.common.rx.ui.RxUi;
import io.solbetor.elfmail.iap.BillingService;

import org.solovyev.android.checkout.Inventory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class PurchaseSpeechPresenter {

    @NonNull
    private final BillingService mService;

    PurchaseSpeechPresenter(@NonNull BillingService service) {
        mService = Preconditions.checkNotNull(service, "service");
    }

    Subscription bind(@NonNull PurchaseSpeechView view) {
        Preconditions.checkNotNull(view, "view");

        CompositeSubscription subscriptions = new CompositeSubscription();

        // share lets the error branch and the price branch below use one upstream subscription, so
        // the purchase items are loaded once rather than once per branch.
        Observable<State> upgradeStatesObservable = mService.loadSkuPurchaseItems("io.solbetor.elfmail.speech").share();

        subscriptions.add(RxUi.bind(
                upgradeStatesObservable
                        .ofType(FetchingError.class),
                view.showCannotPurchase()));

        // A completion can be dropped at each step: null content is filtered out, and so is a
        // product without the speech SKU. The view therefore sees a price only when both exist.
        // FetchingStart and any other state types pass neither ofType filter.
        subscriptions.add(RxUi.bind(
                upgradeStatesObservable
                        .ofType(FetchingComplete.class)
                        .map(new Func1<FetchingComplete, Inventory.Product>() {
                            @Override
                            @Nullable
                            public Inventory.Product call(FetchingComplete fetchingComplete) {
                                return (Inventory.Product) fetchingComplete.getContent();
                            }
                        })
                        .filter(new FilterNotNull())
                        .map(new Func1<Inventory.Product, String>() {
                            @Override
                            @Nullable
                            public String call(Inventory.Product product) {
                                // A missing SKU, or a SKU whose price is null, both yield null
                                // here, and the filter that follows removes it.
                                return product.getSku("io.solbetor.elfmail.speech") != null
                                        ? product.getSku("io.solbetor.elfmail.speech").price
                                        : null;
                            }
                        })
                        .filter(new FilterNotNull()),
                view.showIapPrice()));

        return subscriptions;
    }
}
