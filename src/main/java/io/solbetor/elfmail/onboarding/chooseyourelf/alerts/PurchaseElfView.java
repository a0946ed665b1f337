/*
 * Presenter-facing contract: each show method returns a function that takes a stream and returns a
 * Subscription, and elfNumberReceived supplies the chosen elf number.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf.alerts;

import io.solbetor.common.rx.loaders.stateful.states.FetchingError;
import io.solbetor.common.rx.tuples.RxPair;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

interface PurchaseElfView {

    Func1<Observable<RxPair<String, String>>,Subscription> showIapPrice();

    Func1<Observable<String>,Subscription> showSavingsText();

    Observable<Integer> elfNumberReceived();

    Func1<Observable<FetchingError>,Subscription> showCannotPurchase();
}
