/*
 * Declares what the kid zone screen offers: Observable streams of its inputs (a kid id and button
 * clicks) and Func1 binders that subscribe to a result stream and return its Subscription.
 */
package io.solbetor.elfmail.kidzone

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.elfmail.firestore.model.Kid
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface KidZoneView {

    /**
     * A null id means no kid was chosen, and KidZonePresenter then loads the first listener's kid.
     */
    fun kidIdReceived(): Observable<String?>

    fun showElf(): Func1<Observable<Kid>, Subscription>

    // Loaded on button click
    fun messagesClicked(): Observable<Void>

    fun showChat(): Func1<Observable<String>, Subscription>

    fun changeKidZoneClicked(): Observable<Void>

    fun showAllElves(): Func1<Observable<List<Kid>>, Subscription>

    fun adultZoneClicked(): Observable<Void>

    /**
     * Receives the latest kid's elfCode as an Int when the parent has no PIN code.
     */
    fun showChoosePinCode(): Func1<Observable<Int?>, Subscription>


    /**
     * Receives the parent's PIN code, only when it is non-empty.
     */
    fun showAdultZone(): Func1<Observable<String>, Subscription>

    fun adventZoneClicked(): Observable<Void>

    fun showAdventZone(): Func1<Observable<Void>, Subscription>

    fun loadingStarted(): Func1<Observable<FetchingStart>, Subscription>

    fun loadingError(): Func1<Observable<FetchingError>, Subscription>
}
