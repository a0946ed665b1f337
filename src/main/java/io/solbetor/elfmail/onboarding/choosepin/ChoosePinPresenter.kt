/*
 * Checks a PIN and its confirmation as the user types, and saves the PIN when save is clicked.
 * bind sends the view's text streams through filters to the view's renderers with RxUi.bind. It
 * returns one CompositeSubscription that the caller must unsubscribe to drop every binding. The
 * latest matching pin is kept in pinCode and read on each save click. The repository's
 * FetchingStart, FetchingError and FetchingComplete states each go to their own view callback.
 */
package io.solbetor.elfmail.onboarding.choosepin

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.filters.FilterNotNull
import io.solbetor.common.rx.filters.FilterNull
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Minimum pin length. A pin of 3 characters is shown as invalid; a pin of 4 or more is shown as
 * valid.
 */
private const val PASS_CODE_LENGTH = 4

class ChoosePinPresenter constructor(private val repository: FirestoreRepository) {

    /**
     * Written by the confirmation chain each time the two pins match, and read by the save click.
     * It stays null until the first match.
     */
    private var pinCode: CharSequence? = null

    fun bind(view: ChoosePinView): Subscription {

        val subscriptions = CompositeSubscription()

        // share() lets the empty, format and confirm chains use one upstream subscription to the
        // pin field instead of one each.
        val pinTextChanged = view.pinTextChanged().share()
        // Used only by combineLatest, so it needs no share(). combineLatest emits nothing until
        // both fields have emitted once.
        val confirmPinTextChanged = view.confirmPinTextChanged()

        // Show empty message
        val pinCodeEmpty = pinTextChanged
                .filter(FilterCharSequenceEmpty())
        subscriptions.add(RxUi.bind(pinCodeEmpty, view.showPinEmpty()))

        // Show code format message if text is < 4 chars
        val pinCodeNotEmpty = pinTextChanged
                .filter(FilterCharSequenceNotEmpty())
                .map { pin ->
                    return@map if (pin.length < PASS_CODE_LENGTH) null else pin
                }.share()

        // A null from the map above marks a non-empty pin under 4 characters; for example "123"
        // shows the invalid message.
        subscriptions.add(RxUi.bind<CharSequence>(pinCodeNotEmpty
                .filter(FilterNull()), view.showPinInvalid()))

        val pinCodeValid = pinCodeNotEmpty
                .filter(FilterNotNull())
                .share()
        // For example "1234" or "12345" reaches showPinValid.
        subscriptions.add(RxUi.bind<CharSequence>(pinCodeValid, view.showPinValid()))

        // combineLatest pairs the current pin with the confirm text on each change of either; the
        // pair is checked only while that pin is valid, so a pin made short or empty again stops
        // an earlier match.
        val pinCodeConfirmed = Observable.combineLatest(pinTextChanged, confirmPinTextChanged,
                { pin, confirmPin -> pin to confirmPin })
                .filter { (pin, _) -> FilterCharSequenceNotEmpty().call(pin) && pin.length >= PASS_CODE_LENGTH }
                .map { (pin, confirmPin) ->
                    return@map if (pin.toString() == confirmPin.toString()) {
                        // Stored as a side effect of the map. For example, pin "1234" with confirm
                        // "1234" sets pinCode and passes "1234" on.
                        pinCode = pin
                        pin
                    } else {
                        // A null marks a mismatch, for example "1234" against "123", and drives
                        // showPinsNotMatching.
                        null
                    }
                }

        subscriptions.add(RxUi.bind<CharSequence>(pinCodeConfirmed
                .filter(FilterNull()), view.showPinsNotMatching()))

        val pinConfirmedNotNull = pinCodeConfirmed
                .filter(FilterNotNull())
                .share()
        // pinCodeConfirmed is not shared, so this binding and the mismatch binding each run their
        // own combineLatest, and each writes pinCode on a match.
        subscriptions.add(RxUi.bind<CharSequence>(pinConfirmedNotNull, view.enableButton()))

        // flatMap starts one repository save per click and merges their state streams. share()
        // lets the three ofType bindings below use one save per click instead of three.
        val confirmedPinSaved = view.saveClicked()
                .flatMap { repository.setPinCode(pinCode.toString()) }
                .share()

        subscriptions.add(RxUi.bind(confirmedPinSaved
                .ofType(FetchingStart::class.java), view.savePinStarted()))
        subscriptions.add(RxUi.bind(confirmedPinSaved
                .ofType(FetchingError::class.java), view.savePinError()))
        subscriptions.add(RxUi.bind(confirmedPinSaved
                .ofType(FetchingComplete::class.java), view.savePinComplete()))

        return subscriptions
    }

}
