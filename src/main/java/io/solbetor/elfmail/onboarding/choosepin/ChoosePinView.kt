/*
 * Defines what the view gives ChoosePinPresenter: three input streams, and renderers that each
 * take the observable the presenter builds and return the Subscription they made.
 */
package io.solbetor.elfmail.onboarding.choosepin

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface ChoosePinView {

    fun pinTextChanged(): Observable<CharSequence>

    fun confirmPinTextChanged(): Observable<CharSequence>

    /**
     * Emits Void, so only the click itself matters; the presenter reads the pin from its own
     * state.
     */
    fun saveClicked(): Observable<Void>

    fun showPinEmpty(): Func1<Observable<CharSequence>, Subscription>

    fun showPinInvalid(): Func1<Observable<CharSequence>, Subscription>

    fun showPinValid(): Func1<Observable<CharSequence>, Subscription>

    fun showPinsNotMatching(): Func1<Observable<CharSequence>, Subscription>

    fun enableButton(): Func1<Observable<CharSequence>, Subscription>

    fun savePinStarted(): Func1<Observable<FetchingStart>, Subscription>

    fun savePinError(): Func1<Observable<FetchingError>, Subscription>

    fun savePinComplete(): Func1<Observable<FetchingComplete<*>>, Subscription>

}
