package io.solbetor.elfmail.kidzone

import io.solbetor.common.rx.filters.FilterNotNull
import io.solbetor.common.rx.filters.FilterNull
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.model.Parent
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class KidZonePresenter(
        private val firestoreRepository: FirestoreRepository,
        private val listenerRepository: ListenerRepository) {

    /**
     * Every binding made here is added to the returned subscription, so unsubscribing it detaches
     * all of them from the view.
     */
    fun bind(view: KidZoneView): Subscription {
        val subscription = CompositeSubscription()

        // Shared so the null and non-null branches below read one subscription to the view's id
        // stream; each id reaches exactly one branch.
        val kidIds = view.kidIdReceived().share()

        // Path 1
        val loadKidResultWithId = run {
            // flatMap keeps earlier lookups alive, so a result for an older id can still reach
            // showElf after a newer id arrives.
            val kidIdResult = kidIds
                    .filter(FilterNotNull())
                    .flatMap { kidId -> listenerRepository.getKidListener(kidId!!) } // Listener for each kid
                    .flatMap { listener -> firestoreRepository.getKidProfileFromPath(listener.profile) }
                    .share()

            // Display progress when start/progress on Path 1
            subscription.add(RxUi.bind(kidIdResult.ofType(FetchingStart::class.java), view.loadingStarted()))

            // Display error when there is error on Path 1
            subscription.add(RxUi.bind(kidIdResult.ofType(FetchingError::class.java), view.loadingError()))

            // Display Kid's Elf when success on Path 1
            val kidResult = kidIdResult
                    .ofType(FetchingComplete::class.java)
                    .filter { it.content is Kid }
                    .map { it.content as Kid }
                    .share()
            subscription.add(RxUi.bind(kidResult, view.showElf()))
            kidResult
        }

        // Path 2
        val loadKidResultWithNullId = run {
            // A null id means no kid was chosen, so the kid profile of the first listener in the
            // list is loaded instead; an empty list loads no kid.
            val nullKidIdResult = kidIds
                    .filter(FilterNull())
                    .flatMap { listenerRepository.getKidListeners() } //Listener list for all listener
                    .filter { kidListeners -> kidListeners.isNotEmpty() }
                    .map { kidListeners -> kidListeners.first() } // Taking the first listener as kid
                    .flatMap { listener -> firestoreRepository.getKidProfileFromPath(listener.profile) }
                    .share()

            // Display progress on start Path 2
            subscription.add(RxUi.bind(nullKidIdResult.ofType(FetchingStart::class.java), view.loadingStarted()))

            // Display error on fail Path 2
            subscription.add(RxUi.bind(nullKidIdResult.ofType(FetchingError::class.java), view.loadingError()))

            // Display Kid's Elf on success Path 2
            val kidResult = nullKidIdResult
                    .ofType(FetchingComplete::class.java)
                    .filter { it.content is Kid }
                    .map { it.content as Kid }
                    .share()
            subscription.add(RxUi.bind(kidResult, view.showElf()))
            kidResult
        }

        // Path 3
        val kidResults = Observable.merge(loadKidResultWithId, loadKidResultWithNullId).share()
        run {
            // withLatestFrom drops clicks made before any kid has loaded; after that, each click
            // opens the chat for the latest kid's ID.
            val messagesResult = view.messagesClicked()
                    .withLatestFrom(kidResults, { _, kid -> kid.kidID })

            subscription.add(RxUi.bind(messagesResult, view.showChat()))
        }

        // Path 4
        run {
            // Each click starts its own fetch and earlier fetches are not cancelled, so repeated
            // clicks can deliver results out of order.
            val changeKidZoneResult = view.changeKidZoneClicked()
                    .flatMap { listenerRepository.getListener() }
                    .flatMap { listener -> firestoreRepository.getKids(listener.parent) }
                    .share()

            subscription.add(RxUi.bind(changeKidZoneResult.ofType(FetchingStart::class.java), view.loadingStarted()))
            subscription.add(RxUi.bind(changeKidZoneResult.ofType(FetchingError::class.java), view.loadingError()))

            val loadGetAllKidsResult = changeKidZoneResult
                    .ofType(FetchingComplete::class.java)
                    .filter { it.content is List<*> }
                    .map<List<Kid>> { fetchingComplete -> fetchingComplete.content as List<Kid> }
            subscription.add(RxUi.bind(loadGetAllKidsResult, view.showAllElves()))
        }

        // Path 5
        run {
            val adultZoneResult = view.adultZoneClicked()
                    .flatMap { listenerRepository.getListener() }
                    .flatMap { listener -> firestoreRepository.getParentFromPath(listener.parent) }
                    .share()

            // Display progress on it startup
            subscription.add(RxUi.bind(adultZoneResult.ofType(FetchingStart::class.java), view.loadingStarted()))

            // Show error on it fail
            subscription.add(RxUi.bind(adultZoneResult.ofType(FetchingError::class.java), view.loadingError()))

            val loadGetParent = adultZoneResult
                    .ofType(FetchingComplete::class.java)
                    .map { it.content as Parent }
                    .map { parent -> parent.pinCode }
                    .share()

            // Ask to choose a PIN code when none is set
            val getPinCodeResult = loadGetParent
                    .filter { s -> s == null || s.isEmpty() }
                    .withLatestFrom(kidResults, { _, kid -> kid?.elfCode?.toInt() })
            // Like the messages path, this emits nothing until a kid has loaded. The value is the
            // kid's elf code as an Int, or null when the kid has none.
            subscription.add(RxUi.bind(getPinCodeResult, view.showChoosePinCode()))

            // Show adult zone when a PIN code is set
            subscription.add(RxUi.bind(loadGetParent.filter { s -> s != null && s.isNotEmpty() }, view.showAdultZone()))
        }

        // Path 6
        run {
            val adventZoneResult = view.adventZoneClicked()
            subscription.add(RxUi.bind(adventZoneResult, view.showAdventZone()))
        }

        return subscription;
    }

}
