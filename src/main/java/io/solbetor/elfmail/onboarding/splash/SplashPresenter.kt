package io.solbetor.elfmail.onboarding.splash

import io.solbetor.elfmail.credential.CredentialService
import io.solbetor.elfmail.firestore.repository.FirestoreRepository
import io.solbetor.elfmail.iap.BillingService
import io.solbetor.elfmail.remoteconfig.RemoteConfig
import io.solbetor.elfmail.repository.ElfRepository
import io.solbetor.elfmail.repository.ListenerRepository
import io.solbetor.elfmail.repository.PreferenceRepository

import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

private const val ELF_TWO = 2
private const val ELF_THREE = 3
private const val ELF_FOUR = 4
private const val ELF_FIVE = 5
private const val ELF_SIX = 6
private const val ELF_EIGHT = 8
private const val PAYLOAD_TEXT_TYPE = "text"
private const val SENDER_KID = "kid"
private const val SENDER_PARENT = "parent"
private const val STATUS_SENT = "sent"

class SplashPresenter(private val credentialService: CredentialService,
                      private val firestoreRepository: FirestoreRepository,
                      private val elfRepository: ElfRepository,
                      private val listenerRepository: ListenerRepository,
                      private val billingService: BillingService,
                      private val preferenceRepository: PreferenceRepository,
                      private val remoteConfig: RemoteConfig) {

    /**
     * Both routes share one stream and use opposite filters, so each emitted value opens exactly
     * one screen.
     */
    internal fun bind(view: SplashView): Subscription {
        val subscriptions = CompositeSubscription()
        val replyActive = isTrialReplyActive()

        // An active reply leads to the kid zone, otherwise an elf has to be chosen first
        subscriptions.add(view.showKidZone().call(replyActive.filter { result -> result }.map<Any> { it }))
        subscriptions.add(view.showChooseElf().call(replyActive.filter { result -> !result }.map<Any> { it }))
        return subscriptions
    }

    /**
     * Checked in order: stored pro purchase, then the local trial, then billing; the first two
     * answer without asking the billing service.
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
        var trialStarted = preferenceRepository.getTrialStarted()
        // -1 means no trial was recorded, so the first call starts the trial now and stores that
        // start.
        if (trialStarted == -1) {
            trialStarted = System.currentTimeMillis().toInt()
            preferenceRepository.updateTrialStarted(trialStarted)
        }
        // The trial stays active while less than TRIAL_TIME has passed since trialStarted.
        return System.currentTimeMillis() - TRIAL_TIME < trialStarted
    }
}
