/*
 * Wires the elf-naming screen to Firestore and the local listener store using RxJava 1. bind
 * derives one stream of elf name, kid name and elf number from the view's inputs, and both button
 * flows read from it. The create flow calls createElf, then loadFetchListeners, then
 * getListenersPair and saveListeners. The update flow loads the kid from a stored listener,
 * overwrites its fields and calls updateKid. Repository loading states are split by type with
 * ofType and sent to view callbacks, and every binding goes into one CompositeSubscription.
 */
package io.solbetor.elfmail.onboarding.nameyourelf

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class NameYourElfPresenter internal constructor(private val firestoreRepository: FirestoreRepository, private val listenerRepository: ListenerRepository) {

    internal fun bind(view: NameYourElfView): Subscription {
        val subscription = CompositeSubscription()
        val elfNumber = view.elfNumberReceived()

        // text watchers
        val elfNameResult = view.elfNameTextChanged().share()
        // Both text streams are shared, so the empty-check bindings and combineLatest below use
        // one subscription to each view stream instead of subscribing to the view several times.
        val kidNameResult = view.kidsNameTextChanged().share()

        // Only empty text passes these filters, so the view's "name empty" sinks never see
        // non-empty values.
        subscription.add(RxUi.bind(elfNameResult.filter(FilterCharSequenceEmpty()), view.showElfNameEmpty()))
        subscription.add(RxUi.bind(kidNameResult.filter(FilterCharSequenceEmpty()), view.showKidNameEmpty()))

        // enable button
        val elfAndKidNameNotEmptyResult = Observable.combineLatest(
                elfNumber, elfNameResult, kidNameResult,
                { elfNumber, elfName, kidName ->
                    Triple(elfName.toString(), kidName.toString(), elfNumber)
                })
                .filter { FilterCharSequenceNotEmpty().call(it.first) && FilterCharSequenceNotEmpty().call(it.second) }
                .share()

        // Emits the elf number and the current names whenever both names are non-empty; while a
        // field is empty nothing is emitted, so the button stays disabled. Triple order is elf
        // name, kid name, elf number.
        subscription.add(RxUi.bind(elfAndKidNameNotEmptyResult, view.enableButton()))


        // create new elf
        val createElfResult = view.createClicked()
                .withLatestFrom(elfAndKidNameNotEmptyResult, { unit, elfAndKid -> elfAndKid })
                .flatMap { firestoreRepository.createElf(it.first, it.second, it.third) }
                .share()

        // createElfResult is shared so its start, error and complete branches all come from one
        // createElf call per click. withLatestFrom drops any click made before the combined names
        // stream has emitted.
        subscription.add(RxUi.bind(createElfResult.ofType(FetchingStart::class.java), view.createElfStarted()))
        subscription.add(RxUi.bind(createElfResult.ofType(FetchingError::class.java), view.createElfError()))

        // Listener loading starts only after createElf completes. Its error goes to the same
        // createElfError sink as a creation error.
        val loadFetchListeners = createElfResult.ofType(FetchingComplete::class.java)
                .flatMap { firestoreRepository.loadFetchListeners() }
                .share()

        subscription.add(RxUi.bind(loadFetchListeners.ofType(FetchingError::class.java), view.createElfError()))

        // This stream is not shared because only the completion binding subscribes. The completion
        // sink receives the saveListeners result, not a fetch state.
        val createElfComplete = loadFetchListeners.ofType(FetchingComplete::class.java)
                .flatMap { firestoreRepository.getListenersPair(it) }
                .flatMap { listenerRepository.saveListeners(it.first, it.second) }

        subscription.add(RxUi.bind(createElfComplete, view.createElfComplete()))


        // update elf
        val findKidResult = view.kidIdReceived().flatMap { listenerRepository.getKidListener(it) }
                .flatMap { firestoreRepository.getKidProfileFromPath(it.profile) }
                .ofType(FetchingComplete::class.java)
                .map { it.content as Kid }
                .share()

        // Only completed profile loads reach showElf, and their content is cast to Kid. Start and
        // error states of the lookup are dropped.
        subscription.add(RxUi.bind(findKidResult, view.showElf()))

        // The click mutates the latest Kid in place before updateKid. For example, names "Jingle"
        // and "Sam" with number 3 give elfName "Jingle", name "Sam" and elfCode "3". Clicks are
        // ignored until a kid has loaded and both names have been non-empty.
        val updateElfResult = view.updateClicked()
                .withLatestFrom(findKidResult, elfAndKidNameNotEmptyResult, { unit, kid, elfNameAndKidName ->
                    kid.elfName = elfNameAndKidName.first
                    kid.name = elfNameAndKidName.second
                    kid.elfCode = elfNameAndKidName.third.toString()
                    kid
                })
                .flatMap { firestoreRepository.updateKid(it) }
                .share()

        // The update flow reuses the create flow's started and error sinks. Only its completion
        // has a separate callback.
        subscription.add(RxUi.bind(updateElfResult.ofType(FetchingStart::class.java), view.createElfStarted()))
        subscription.add(RxUi.bind(updateElfResult.ofType(FetchingError::class.java), view.createElfError()))
        subscription.add(RxUi.bind(updateElfResult.ofType(FetchingComplete::class.java), view.updateComplete()))

        // The caller owns this subscription, and unsubscribing it tears down every binding made
        // above.
        return subscription
    }

}
