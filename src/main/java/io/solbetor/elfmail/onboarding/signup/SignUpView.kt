/*
 * Defines the contract between SignUpActivity and SignUpPresenter. Methods that return Observable
 * are inputs the presenter reads. Methods that return Func1<Observable<T>, Subscription> are UI
 * sinks the presenter feeds through RxUi.bind, and each gives back a Subscription. The element
 * type of each sink must match the stream bound to it, for example Boolean for email validity and
 * FetchingError for failed registrations.
 */
package io.solbetor.elfmail.onboarding.signup

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart

import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface SignUpView {
    fun emailTextChanged(): Observable<CharSequence>

    fun passwordTextChanged(): Observable<CharSequence>

    fun confirmPasswordTextChanged(): Observable<CharSequence>

    fun showEmailEmpty(): Func1<Observable<CharSequence>, Subscription>

    fun showPasswordEmpty(): Func1<Observable<CharSequence>, Subscription>

    fun showInvalidEmail(): Func1<Observable<Boolean>, Subscription>

    fun showValidEmail(): Func1<Observable<Boolean>, Subscription>

    fun showPasswordInvalid(): Func1<Observable<CharSequence>, Subscription>

    fun showPasswordValid(): Func1<Observable<CharSequence>, Subscription>

    fun showPasswordsNotMatching(): Func1<Observable<CharSequence>, Subscription>

    fun showPasswordAreMatching(): Func1<Observable<CharSequence>, Subscription>

    fun enableButton(): Func1<Observable<CharSequence>, Subscription>

    fun signUpClicked(): Observable<Void>

    fun registrationStarted(): Func1<Observable<FetchingStart>, Subscription>

    fun registrationError(): Func1<Observable<FetchingError>, Subscription>

    /**
     * Typed Any so that both the no-account branch and the migration error branch can be cast to
     * it.
     */
    fun showChooseElf(): Func1<Observable<Any>, Subscription>

    fun showKidZone(): Func1<Observable<Void>, Subscription>

}
