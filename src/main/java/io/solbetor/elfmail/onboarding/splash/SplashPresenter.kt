/*
 * Chooses the first screen after launch and, along the way, moves old local elf chats to
 * Firestore. bind builds a graph of RxJava streams from one published sign-in check. Signed-out
 * users go to welcome. Signed-in users with local elves first migrate them and delete the local
 * tables; listeners are then fetched from Firestore, saved, and their kid entries counted. A count
 * of zero leads to choosing an elf. Otherwise a pro purchase, a running trial or an active billing
 * subscription decides between the kid zone and choosing an elf. Side streams store the free voice
 * count, update the parent FCM token and create purchased elves, all collected in the returned
 * composite.
 */
package io.solbetor.elfmail.onboarding.splash

import io.solbetor.common.rx.filters.FilterFalse
import io.solbetor.common.rx.filters.FilterNotNull
import io.solbetor.common.rx.filters.FilterTrue
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.credential.CredentialService
import io.solbetor.elfmail.firestore.model.DBMigrateRequest
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.iap.BillingService
import io.solbetor.elfmail.remoteconfig.RemoteConfig
import io.solbetor.elfmail.repository.ElfRepository
import io.solbetor.elfmail.repository.ListenerRepository
import io.solbetor.elfmail.repository.PreferenceRepository

import java.util.Date

import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Elf numbers passed to createPurchasedElf in bind.
 */
private const val ELF_TWO = 2
private const val ELF_THREE = 3
private const val ELF_FOUR = 4
private const val ELF_FIVE = 5
private const val ELF_SIX = 6
private const val ELF_EIGHT = 8
/**
 * Fixed field values written into each migrated message.
 */
private const val PAYLOAD_TEXT_TYPE = "text"
private const val SENDER_KID = "kid"
private const val SENDER_PARENT = "parent"
private const val STATUS_SENT = "sent"
// The trial lasts seven days, in milliseconds.
private const val TRIAL_TIME = 7L * 24 * 60 * 60 * 1000

class SplashPresenter(private val credentialService: CredentialService,
                      private val firestoreRepository: FirestoreRepository,
                      private val elfRepository: ElfRepository,
                      private val listenerRepository: ListenerRepository,
                      private val billingService: BillingService,
                      private val preferenceRepository: PreferenceRepository,
                      private val remoteConfig: RemoteConfig) {

    /**
     * replyActive is computed eagerly, so a first bind records the trial start even for users who
     * never reach the kid zone check.
     */
    internal fun bind(view: SplashView): Subscription {
        val subscription = CompositeSubscription()
        val replyActive = isTrialReplyActive()

        // Stores the remote free voice count in preferences and skips null values. map is used
        // only for its side effect, and nothing reads its result.
        subscription.add(remoteConfig.fetchFreeVoiceMessages()
                .filter(FilterNotNull())
                .map { voiceNumber ->
                    preferenceRepository.setFreeElfVoiceRemaining(voiceNumber)
                }
                .subscribe())

        // Connects at the end of bind, once every route below is subscribed, so that no shared
        // stream emits before all of its branches listen
        val signedInObservable = credentialService.hasUserSignedIn()
                .publish()

        val userNotSignedInObservable = signedInObservable
                .filter(FilterFalse())
                .cast(Any::class.java)

        subscription.add(RxUi.bind(userNotSignedInObservable, view.showWelcome()))

        val userSignedInObservable = signedInObservable
                .filter(FilterTrue())

        // Emits true when the local elf database holds at least one elf, which marks data that
        // still needs migrating. share lets both branches use one query.
        val splashObservable = userSignedInObservable
                .flatMap {
                    elfRepository.getElves()
                            .toObservable()
                }
                .map { elves -> !elves.isEmpty() }
                .share()

        val migrateDbObservable = splashObservable
                .filter { shouldMigrateDb -> shouldMigrateDb }

        // Emits once migration has succeeded and the local tables are deleted. Its failure route
        // is bound inside migrateLocalDB.
        val migratedObservable = migrateLocalDB(migrateDbObservable, subscription, view)


        // With no local elves, or once they are migrated, listeners are fetched from Firestore.
        // share() lets the error and complete branches see one fetch.
        val shouldNotMigrateDbObservable = splashObservable
                .filter { shouldMigrateDb -> !shouldMigrateDb }
                .cast(Any::class.java)
                .mergeWith(migratedObservable)
                .flatMap {
                    firestoreRepository.loadFetchListeners()
                }.share()

        // A failed listener fetch sends the user back to welcome.
        val fetchListenerFailedObservable = shouldNotMigrateDbObservable
                .ofType(FetchingError::class.java)
                .cast(Any::class.java)

        subscription.add(RxUi.bind(fetchListenerFailedObservable, view.showWelcome()))

        // Shared because the save step and the FCM token update both read the same listener pair.
        val listenersObservable = shouldNotMigrateDbObservable
                .ofType(FetchingComplete::class.java)
                .flatMap {
                    firestoreRepository.getListenersPair(it)
                }
                .share()


        val listenersSavedObservable = listenersObservable
                .flatMap { pair ->
                    listenerRepository.saveListeners(pair.first, pair.second)
                }
        val instanceIdObservable = firestoreRepository.firebaseInstanceId()
                .ofType(FetchingComplete::class.java)


        // combineLatest waits until both the parent id and the instance token have arrived, then
        // pairs them. A later value from either side sends another token update.
        subscription.add(Observable.combineLatest(listenersObservable.map { pair -> pair.first.parent }.share(),
                instanceIdObservable) { id, token -> Pair(id, token.content as String) }
                .flatMap { pair -> firestoreRepository.updateParentFCMToken(pair.first, pair.second) }
                .subscribe())

        // Counts kid listeners in the local database after the save. The stream is shared so the
        // zero and non-zero branches see one count: for example, 0 routes to choosing an elf and 2
        // goes on to the kid zone check.
        val localNotEmptyObservable = listenersSavedObservable
                .flatMap {
                    listenerRepository.getKidListeners()
                }
                .map { listeners -> listeners.size }
                .share()

        val localEmptyObservable = localNotEmptyObservable
                .filter { elves -> elves == 0 }
                .cast(Any::class.java)

        val localNotEmptyOnlyObservable = localNotEmptyObservable
                .filter { elves -> elves > 0 }

        subscription.add(RxUi.bind(localEmptyObservable, view.showChooseElf()))
        bindKidZone(localNotEmptyOnlyObservable.cast(Any::class.java), replyActive, subscription, view)

        // Create the purchased elves
        subscription.add(elfRepository.createPurchasedElf(
                ELF_TWO,
                ELF_THREE,
                ELF_FOUR,
                ELF_FIVE,
                ELF_SIX,
                ELF_EIGHT).subscribe())
        // The Subscription returned by connect joins the composite, so unsubscribing the composite
        // also disconnects the sign-in source.
        subscription.add(signedInObservable.connect())
        return subscription
    }

    private fun migrateLocalDB(migrateDbObservable: Observable<Boolean>,
                               subscription: CompositeSubscription, view: SplashView): Observable<Any> {
        // A single request is filled in by side effects in the stream below, then uploaded once
        // the collection completes.
        val migrateRequest = DBMigrateRequest()
        val fetchedPasscode = migrateDbObservable
                .flatMap {
                    preferenceRepository.readPinCode()
                }
                .map { pin ->
                    migrateRequest.pinCode = pin
                }
        // The inner toList calls only wait until every elf and message has been added; their lists
        // are never used.
        val elfMapObservable = fetchedPasscode.flatMap {
            elfRepository.getElves()
                    .flatMapObservable {
                        Observable.from(it)
                    }
                    .map { elf ->
                        val chatRequest = DBMigrateRequest.Chat(DBMigrateRequest.Chat.Kid(
                                "${elf.elfNumber}",
                                elf.elfName,
                                "${elf.elfId}",
                                elf.kidName,
                                elf.rating
                        ))
                        migrateRequest.chats.add(chatRequest)
                        elf
                    }.flatMap { elf ->
                        elfRepository.getAllMessagesByElfId(elf.elfId)
                                .flatMapObservable {
                                    Observable.from(it)
                                }.map { message ->
                                    val messageRequest = DBMigrateRequest.Chat.Message(
                                            id = "${Date().time}",
                                            payload = DBMigrateRequest.Chat.Message.Payload(text = message.content.text, type = PAYLOAD_TEXT_TYPE),
                                            sender = if (message.isChildMessage) SENDER_KID else SENDER_PARENT,
                                            timestamp = message.sentAt.time,
                                            status = STATUS_SENT
                                    )
                                    // A message joins the chat whose kid id equals its owner id as
                                    // text. An elf with elfId 7 produces kid id "7", so a message
                                    // with ownerId 7 is added there. A message that matches no
                                    // chat is dropped.
                                    for (chatRequest in migrateRequest.chats) {
                                        if (chatRequest.kid.id == message.ownerId.toString())
                                            chatRequest.messages.add(messageRequest)

                                    }

                                }
                                .toList()

                    }.toList()
        }.distinct()

        // take(1) uploads the request once, and share lets the failure and success branches
        // observe that single upload.
        val migrationObservable = elfMapObservable
                .take(1)
                .flatMap {
                    firestoreRepository.migrateDBToFirestore(migrateRequest)
                }
                .share()


        val migrationFailedObservable = migrationObservable
                .ofType(FetchingError::class.java)
                .cast(Any::class.java)

        subscription.add(RxUi.bind(migrationFailedObservable, view.showChooseElf()))

        // Only a completed upload deletes the local tables. The result is cast so it can merge
        // with the no-migration branch.
        return migrationObservable
                .ofType(FetchingComplete::class.java)
                .flatMap {
                    elfRepository.deleteAllTables()

                }.cast(Any::class.java)


    }

    private fun bindKidZone(kidZone: Observable<Any>, trialReplyActive: Observable<Boolean>,
                            subscriptions: CompositeSubscription, view: SplashView) {
        // Emits the active flag each time kidZone emits, once trialReplyActive has emitted. The
        // kidZone value itself is ignored.
        val replyActive = Observable.combineLatest(kidZone, trialReplyActive) { _, active -> active }.share()

        // An active reply leads to the kid zone, otherwise an elf has to be chosen first
        subscriptions.add(view.showKidZone().call(replyActive.filter { result -> result }.map<Any> { it }))
        subscriptions.add(view.showChooseElf().call(replyActive.filter { result -> !result }.map<Any> { it }))
    }

    /**
     * Checks a pro purchase first, then the local trial. Only if both fail does it ask the billing
     * service.
     */
    private fun isTrialReplyActive() : Observable<Boolean> {
        return if (isReplyActive()) {
            Observable.just(true)
        } else if (isTrialActive()) {
            Observable.just(true)
        } else {
            billingService.isActive()
        }
    }

    /**
     * Checks the reply functionality is still active
     */
    private fun isReplyActive(): Boolean {
        return preferenceRepository.isProPurchased()
    }

    /**
     * Checks if trial period is active
     */
    private fun isTrialActive(): Boolean {
        // -1 means no trial has started yet, so the first check starts the trial now and saves it.
        var trialStarted = preferenceRepository.getTrialStarted()
        if (trialStarted == -1L) {
            trialStarted = System.currentTimeMillis()
            preferenceRepository.updateTrialStarted(trialStarted)
        }
        // For a trial started at time S, the result is true while now is less than S plus seven
        // days. At six days it is true; at exactly seven days it is false.
        return System.currentTimeMillis() - TRIAL_TIME < trialStarted
    }
}
