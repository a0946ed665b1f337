/*
 * Connects sign-in state, the stored listener and token refreshes. Once hasUserSignedIn emits a
 * value that passes FilterTrue, the listener's parent is paired with each token and sent to
 * updateParentFCMToken. listenerRepository must be set before bind.
 */
package io.solbetor.elfmail.services

import io.solbetor.common.rx.filters.FilterTrue
import io.solbetor.elfmail.credential.CredentialService
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.repository.ListenerRepository
import rx.Observable
import rx.Subscription
import rx.functions.Func2
import rx.subscriptions.CompositeSubscription

class MessagingManager (
        private val credentialService: CredentialService,
        private val firestoreRepository: FirestoreRepository
) {
    fun bind(messagingInstructor: MessagingInstructor): Subscription =
            CompositeSubscription().apply {
                // combineLatest waits until both a parent and a token have arrived, then emits the
                // latest pair again whenever either one changes; a second token, for example, is
                // sent with the last parent.
                add(Observable.combineLatest(
                        credentialService.hasUserSignedIn()
                                .filter(FilterTrue())
                                .flatMap { listenerRepository.getListener() }
                                .map { it.parent }
                                .share(),
                        messagingInstructor.onTokenRefreshed(),
                        Func2 { parent, fcmToken -> parent to fcmToken }
                ).flatMap { firestoreRepository.updateParentFCMToken(it.first,it.second) }
                        .subscribe())
            }
    lateinit var listenerRepository: ListenerRepository
}
