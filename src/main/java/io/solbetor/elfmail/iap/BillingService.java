/*
 * Declares the billing operations as Rx streams of loading states: owned purchases, SKU details, a
 * purchase flow, and a pro-purchase check.
 */
package io.solbetor.elfmail.iap;

import androidx.annotation.NonNull;

import io.solbetor.common.rx.loaders.stateful.states.State;

import rx.Observable;

public interface BillingService {

  Observable<State> loadPurchases(@NonNull String... skus);

  Observable<Boolean> isActive();

  Observable<State> loadMakePurchase(@NonNull String sku);

  Observable<State> loadSkuPurchaseItems(@NonNull String... skus);
}
