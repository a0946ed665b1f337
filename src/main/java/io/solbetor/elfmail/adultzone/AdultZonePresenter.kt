/*
 * Connects the adult area screen to its data with RxJava 1 streams. Once the view is created, the
 * listener's parent is loaded. That parent's pin code gates the screen, and its kids decide
 * between the kid list and the elf chooser. Each load, rating update and delete emits fetching
 * states, which are split by type into the view's loading, error and complete consumers. All
 * bindings collect into one composite subscription that the caller keeps.
 */
package io.solbetor.elfmail.adultzone

import io.solbetor.common.rx.filters.FilterEmptyList
import io.solbetor.common.rx.filters.FilterFalse
import io.solbetor.common.rx.filters.FilterNotEmptyList
import io.solbetor.common.rx.filters.FilterTrue
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.model.Parent
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import io.solbetor.elfmail.repository.PreferenceRepository
import rx.Observable
import rx.Subscription
import rx.functions.Func3
import rx.subscriptions.CompositeSubscription

class AdultZonePresenter(
        private val firestoreRepository: FirestoreRepository,
        private val preferenceRepository: PreferenceRepository,
        private val listenerRepository: ListenerRepository
) {

    /**
     * Nothing is fetched until created() emits, and every later load hangs off that first parent
     * fetch.
     */
    fun bind(view: AdultZoneView): Subscription {
        val compositeSubscription = CompositeSubscription()

        // Get the parent for the listener
        val getParentLce = view.created()
                .flatMap { listenerRepository.getListener() }
                .flatMap { firestoreRepository.getParentFromPath(it.parent) }
                .share()
        // The share() above lets this branch, the error branch and the pin and kid chains use a
        // single fetch. Without it, each ofType subscriber would start its own listener and parent
        // lookup.
        compositeSubscription.add(RxUi.bind(getParentLce.ofType(FetchingStart::class.java), view.loadingStarted()))
        compositeSubscription.add(RxUi.bind(getParentLce.ofType(FetchingError::class.java), view.loadingError()))

        // Validate pin
        val pin = getParentLce.ofType(FetchingComplete::class.java)
                .map { it.content as Parent }
                .map { it.pinCode }
                .share()
        // withLatestFrom drops pins entered before the parent has loaded, so an early entry gives
        // neither a valid nor an invalid result. The comparison ignores case, so an entered abc12
        // matches a stored ABC12.
        val validatePin = view.validatePinCode()
                .withLatestFrom(pin, { enteredPin: String, storedPin: String ->
                    return@withLatestFrom enteredPin.equals(storedPin.toString(), true)
                })
                .share()
        compositeSubscription.add(RxUi.bind(validatePin.filter(FilterTrue()), view.validPinCode()))
        compositeSubscription.add(RxUi.bind(validatePin.filter(FilterFalse()), view.invalidPinCode()))

        // Get kids
        val getKidLce = getParentLce.ofType(FetchingComplete::class.java)
                .flatMap { listenerRepository.getListener() }
                .flatMap { firestoreRepository.getKids(it.parent) }
                .share()
        // The kids fetch reads the listener again and uses its parent path rather than the loaded
        // Parent. Only its error state reaches the view.
        compositeSubscription.add(RxUi.bind(getKidLce.ofType(FetchingError::class.java), view.loadingError()))

        // Show Kids or ChooseElf
        val listOfKids = getKidLce.ofType(FetchingComplete::class.java)
                .filter { it.content is MutableList<*> }
                .map<List<Kid>> { it.content as MutableList<Kid> }
                .share()
        // Only completed results whose content is a list get here. An empty list goes to the elf
        // chooser, and one or more kids go to the kid list.
        compositeSubscription.add(RxUi.bind(listOfKids.filter(FilterEmptyList()), view.showChooseElf()))
        compositeSubscription.add(RxUi.bind(listOfKids.filter(FilterNotEmptyList()), view.showKids()))

        // Show Onboarding?
        preferenceRepository.hasSeenAdultScreenOnboarding()
                .share()
                .let { hasSeenOnboarding ->
                    Observable.combineLatest(hasSeenOnboarding, validatePin.filter(FilterTrue()), listOfKids.filter(FilterNotEmptyList()), object : Func3<Boolean, Boolean, List<Kid>, Boolean> {
                        // combineLatest waits until the flag, a valid pin and a non-empty kid list
                        // have each emitted, then passes on just the flag. A later valid pin or
                        // kid list emits it again and writes the flag again.
                        override fun call(hasSeenOnboarding: Boolean, validPin: Boolean, kids: List<Kid>): Boolean {
                            return hasSeenOnboarding
                        }
                    })
                            // The flag is written once the tour's moment comes, not at bind, so a
                            // visit left before a valid pin still shows it next time; the value
                            // passed on was read before the write.
                            .doOnNext { preferenceRepository.setHasSeenAdultScreenOnboarding() }
                            .share()
                            .let { observable ->
                                compositeSubscription.add(RxUi.bind(observable.filter(FilterFalse()), view.showOnboarding()))
                            }
                }

        // Update kid rating
        view.kidRatingReceived()
                .flatMap { firestoreRepository.updateKid(it) }
                .share()
                .let { updateRatingLce ->
                    compositeSubscription.add(RxUi.bind(updateRatingLce.ofType(FetchingStart::class.java), view.loadingStarted()))
                    compositeSubscription.add(RxUi.bind(updateRatingLce.ofType(FetchingError::class.java), view.loadingError()))
                    // flatMap lets several rating updates run at once, so their states may
                    // interleave.
                    compositeSubscription.add(RxUi.bind(updateRatingLce.ofType(FetchingComplete::class.java), view.loadingComplete()))
                }


        // Delete kid
        view.kidDeleteReceived()
                .flatMap {
                    firestoreRepository.deleteKid(it)
                }
                .share()
                .let { observable ->
                    compositeSubscription.add(RxUi.bind(observable.ofType(FetchingStart::class.java), view.loadingStarted()))
                    compositeSubscription.add(RxUi.bind(observable.ofType(FetchingError::class.java), view.loadingError()))
                    compositeSubscription.add(RxUi.bind(observable.ofType(FetchingComplete::class.java), view.loadingComplete()))
                }

        // Unsubscribing this composite ends every binding above at once.
        return compositeSubscription
    }


}
