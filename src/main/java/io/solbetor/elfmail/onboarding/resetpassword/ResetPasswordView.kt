/*
 * Declares what ResetPasswordPresenter needs from its screen: two input streams, and handler
 * factories that each turn one filtered stream into a Subscription the presenter collects.
 */
package io.solbetor.elfmail.onboarding.resetpassword

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart

import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface ResetPasswordView {

    fun emailTextChanged(): Observable<CharSequence>

    fun showEmailEmpty(): Func1<Observable<CharSequence>, Subscription>

    fun showInvalidEmail(): Func1<Observable<Boolean>, Subscription>

    fun enableButton(): Func1<Observable<Boolean>, Subscription>

    /**
     * Void items carry no data; the presenter uses each emission only as the trigger for one reset
     * request.
     */
    fun resetClicked(): Observable<Void>

    fun resetPasswordStarted(): Func1<Observable<FetchingStart>, Subscription>

    fun resetPasswordError(): Func1<Observable<FetchingError>, Subscription>

    fun resetPasswordComplete(): Func1<Observable<FetchingComplete<*>>, Subscription>

}
