/*
 * Declares what the login presenter needs from a screen: observables for the two text fields and
 * the login click, and binder functions that each take a stream and return a Subscription the
 * presenter collects.
 */
package io.solbetor.elfmail.onboarding.login

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.tuples.RxPair
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface LoginView {

    fun emailTextChanged(): Observable<CharSequence>
    fun passwordTextChanged(): Observable<CharSequence>
    /**
     * Void events carry no value; only the timing of each click matters.
     */
    fun loginClicked(): Observable<Void>
    fun loginStarted(): Func1<Observable<FetchingStart>, Subscription>
    fun loginError(): Func1<Observable<FetchingError>, Subscription>
    fun showChooseElf(): Func1<Observable<Int>, Subscription>
    fun showKidZone(): Func1<Observable<Int>, Subscription>
    fun showPasswordEmpty(): Func1<Observable<CharSequence>, Subscription>
    fun showEmailEmpty(): Func1<Observable<CharSequence>, Subscription>
    fun enableButton(): Func1<Observable<RxPair<CharSequence, CharSequence>>, Subscription>
}
