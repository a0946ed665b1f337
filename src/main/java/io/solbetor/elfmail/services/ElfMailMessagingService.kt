/*
 * Receives Firebase Cloud Messaging callbacks and sends each new token through a subject that
 * MessagingManager subscribes to. onCreate gives the manager a ListenerRepository over the
 * application's database and then binds it, so each token is passed to updateParentFCMToken
 * together with the stored listener's parent. onDestroy unsubscribes the composite subscription
 * that holds what bind returned. Incoming messages are only logged.
 */
package io.solbetor.elfmail.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class ElfMailMessagingService : FirebaseMessagingService() , MessagingInstructor{


    override fun onTokenRefreshed(): Observable<String> =
            onTokenRefreshedSubject.asObservable()

    /**
     * A PublishSubject keeps nothing, so a token emitted before bind subscribes is never seen by
     * the manager.
     */
    private val onTokenRefreshedSubject: PublishSubject<String> = PublishSubject.create()

    override fun onCreate() {
        super.onCreate()
        // The application database is only reachable once the service is attached
        messagingManager.listenerRepository = ListenerRepositoryImpl(
                ApplicationElfMail.getElfApplication(this).listenerDatabase,
                Schedulers.io()
        )
        // The repository has to be set first: bind's chain reads the lateinit listenerRepository
        // once sign-in is reported, and reading it before it is set throws.
        compositeSubscription.add(messagingManager.bind(this))
    }

    private val compositeSubscription: CompositeSubscription = CompositeSubscription()

    private val messagingManager = MessagingManager(
            CredentialServiceImpl(Schedulers.io()),
            FirestoreRepositoryImpl(Schedulers.newThread())
    )

    override fun onDestroy() {
        super.onDestroy()
        SubscriptionUtils.unsubscribe(compositeSubscription)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Timber.d("From: ${remoteMessage?.from}")

        // Check if message contains a notification payload.

        Timber.d("Message Notification Body: ${remoteMessage?.notification?.body}")

    }



    override fun onNewToken(token: String?) {
        onTokenRefreshedSubject.onNext(token)
        Timber.d("Token ID refreshed")
        super.onNewToken(token)
    }
}
