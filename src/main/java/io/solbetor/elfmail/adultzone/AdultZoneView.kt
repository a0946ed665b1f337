/*
 * Defines the contract the adult area presenter binds to. Each Observable carries user or
 * lifecycle events into the presenter. Each Func1 takes a stream of results and returns the
 * Subscription that the presenter collects.
 */
package io.solbetor.elfmail.adultzone

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.elfmail.firestore.model.Kid
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface AdultZoneView {

    fun created(): Observable<Void>

    fun loadingStarted(): Func1<Observable<FetchingStart?>, Subscription>

    fun loadingError(): Func1<Observable<FetchingError?>, Subscription>

    fun loadingComplete(): Func1<Observable<FetchingComplete<*>?>, Subscription>

    /**
     * Emits each pin the user submits, to be checked against the parent's stored pin.
     */
    fun validatePinCode(): Observable<String>

    fun validPinCode(): Func1<Observable<Boolean?>, Subscription>

    fun showKids(): Func1<Observable<List<Kid>?>, Subscription>

    fun invalidPinCode(): Func1<Observable<Boolean?>, Subscription>

    fun showChooseElf(): Func1<Observable<List<Kid>?>, Subscription>

    fun showOnboarding(): Func1<Observable<Boolean?>, Subscription>

    fun kidRatingReceived(): Observable<Kid>

    fun kidDeleteReceived(): Observable<Kid>

    fun recyclerViewLoaded(): Observable<Void>

}
