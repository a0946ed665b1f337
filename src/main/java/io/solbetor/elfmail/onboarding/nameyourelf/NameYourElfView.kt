/*
 * Defines the screen contract for the presenter. Input streams carry the elf number, kid id, text
 * and clicks. Each Func1 sink takes an Observable from the presenter, subscribes to it and returns
 * the Subscription, which the presenter collects.
 */
package io.solbetor.elfmail.onboarding.nameyourelf

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.elfmail.firestore.model.Kid
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface NameYourElfView {

    /**
     * Combined with both names, this number goes to createElf, and on update it is written to
     * elfCode as a string.
     */
    fun elfNumberReceived(): Observable<Int>

    /**
     * Each kid id starts a listener lookup, which feeds the update flow.
     */
    fun kidIdReceived(): Observable<String>

    // text field changes
    fun elfNameTextChanged() : Observable<CharSequence>
    fun kidsNameTextChanged() : Observable<CharSequence>

    // text view updates
    fun showElfNameEmpty(): Func1<Observable<CharSequence>, Subscription>
    fun showKidNameEmpty(): Func1<Observable<CharSequence>, Subscription>

    // button enable state
    fun enableButton(): Func1<Observable<Triple<String, String, Int>>, Subscription>

    // button click observable
    fun createClicked(): Observable<Void>
    /**
     * The clicks carry no value, and the presenter pairs each one with the latest names using
     * withLatestFrom.
     */
    fun updateClicked(): Observable<Void>

    // finds profiles
    fun showElf(): Func1<Observable<Kid>, Subscription>

    // create elf loading
    fun createElfStarted(): Func1<Observable<FetchingStart>, Subscription>
    fun createElfError(): Func1<Observable<FetchingError>, Subscription>
    /**
     * Receives the saveListeners result rather than a fetch state.
     */
    fun createElfComplete(): Func1<Observable<Void>, Subscription>
    /**
     * Receives only completed updateKid results.
     */
    fun updateComplete(): Func1<Observable<FetchingComplete<*>>, Subscription>

}
