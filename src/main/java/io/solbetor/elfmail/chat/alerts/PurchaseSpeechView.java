/*
 * Contract the presenter binds to: each method returns a function that subscribes the view's
 * handler to an error stream or a price stream and returns that subscription.
 */
package io.solbetor.elfmail.chat.alerts;

import io.solbetor.common.rx.loaders.stateful.states.FetchingError;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

interface PurchaseSpeechView {

    Func1<Observable<FetchingError>, Subscription> showCannotPurchase();

    Func1<Observable<String>, Subscription> showIapPrice();
}
