/*
 * Drives the login screen by wiring the view's streams together. Text changes from the two fields
 * show empty-field warnings and enable the button, and a click logs in with the latest non-empty
 * pair. A completed login fetches listeners from Firestore and saves them locally. It then counts
 * kid listeners to choose between the choose-elf and kid-zone screens. Every binding goes into one
 * CompositeSubscription that bind returns, so unsubscribing it tears the whole chain down.
 */
package io.solbetor.elfmail.onboarding.login

import io.solbetor.common.rx.filters.FilterCharSequenceEmpty
import io.solbetor.common.rx.filters.FilterCharSequenceNotEmpty
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.tuples.RxPair
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.credential.CredentialService
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class LoginPresenter(
    private val service: CredentialService,
    private val firestoreRepository: FirestoreRepository,
    private val listenerRepository: ListenerRepository
) {

    /**
     * The caller owns the returned subscription and must unsubscribe it to release every binding
     * made here.
     */
    internal fun bind(view: LoginView): Subscription {
        val subscription = CompositeSubscription()

        // Shared so the empty check and the combined stream reuse one subscription to each text
        // source instead of subscribing twice.
        val emailResult = view.emailTextChanged().share()
        val passwordResult = view.passwordTextChanged().share()

        //Show empties
        val emailEmptyResult =
            emailResult.filter(FilterCharSequenceEmpty())

        subscription.add(RxUi.bind(emailEmptyResult, view.showEmailEmpty()))

        val passwordEmptyResult =
            passwordResult.filter(FilterCharSequenceEmpty())

        subscription.add(RxUi.bind(passwordEmptyResult, view.showPasswordEmpty()))

        //Enable button
        // Emits the current text of both fields whenever neither is empty; while one is empty
        // nothing is emitted, so the button stays disabled.
        val emailAndPasswordNotEmptyResult = Observable.combineLatest(
            emailResult, passwordResult
        ) { text, password: CharSequence -> RxPair(text, password) }
            .filter { FilterCharSequenceNotEmpty().call(it.first) && FilterCharSequenceNotEmpty().call(it.second) }
            .share()

        subscription.add(RxUi.bind(emailAndPasswordNotEmptyResult, view.enableButton()))

        //Login
        val loadLoginResult =
            view.loginClicked()
                .withLatestFrom(emailAndPasswordNotEmptyResult) { _, pair -> pair }
                .flatMap {
                    // withLatestFrom drops any click made before both fields have been non-empty
                    // together. Each accepted click starts its own login request, and the states
                    // of all requests are merged into one shared stream.
                    service.loadLogin(it.first.toString(), it.second.toString())
                }.share()

        //Login progress and errors
        subscription.add(RxUi.bind(loadLoginResult.ofType(FetchingStart::class.java), view.loginStarted()))
        subscription.add(RxUi.bind(loadLoginResult.ofType(FetchingError::class.java), view.loginError()))

        //fetch and save listeners
        val loadListenersResult = loadLoginResult.ofType(FetchingComplete::class.java)
            .flatMap { _ ->
                firestoreRepository.loadFetchListeners()
            }.share()

        // A failed listener fetch ends the login as a failed login does.
        subscription.add(RxUi.bind(loadListenersResult.ofType(FetchingError::class.java), view.loginError()))

        // Each completed Firestore result is turned into a pair by getListenersPair, and its two
        // halves are handed to saveListeners.
        val saveListenersResult = loadListenersResult
            .ofType(FetchingComplete::class.java)
            .flatMap { firestoreRepository.getListenersPair(it) }
            .flatMap { listenerRepository.saveListeners(it.first, it.second) }

        //How many elves are there
        val getKidCountResult = saveListenersResult.flatMap { listenerRepository.getKidListeners() }
            .map { it.size }.share()

        //show choose elf or kid zone
        val noKidsResult = getKidCountResult.filter { it == 0 }
        // A count of 0 leads to the choose-elf screen; any positive count, such as 3, leads to the
        // kid zone.
        val hasKidsResult = getKidCountResult.filter { it > 0 }

        subscription.add(RxUi.bind(noKidsResult, view.showChooseElf()))
        subscription.add(RxUi.bind(hasKidsResult, view.showKidZone()))

        return subscription
    }

}
