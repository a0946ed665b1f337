/*
 * Shows the splash layout and acts as the splash view. It builds the presenter's services and
 * repositories, most on the io scheduler and Firestore on a new thread, and binds the presenter
 * once in onCreate. Each route method returns a function that the presenter applies to a stream.
 * On the main thread that function logs a redirect event, starts the target activity and finishes
 * the splash, so back does not return to it. The billing checkout and the presenter's
 * subscriptions last from onCreate until onDestroy, which stops the checkout and unsubscribes the
 * presenter.
 */
package io.solbetor.elfmail.onboarding.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics

import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.iap.BillingServiceImpl
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity
import io.solbetor.elfmail.onboarding.welcome.WelcomeActivity
import io.solbetor.elfmail.remoteconfig.RemoteConfigImpl
import io.solbetor.elfmail.repository.ElfRepositoryImpl
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl

import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Creates a splash activity
 * Routes to the welcome, kid zone or choose elf activity
 */
class SplashActivity : AppCompatActivity(), SplashView {

    /**
     * Started in bindView before the billing service wraps it, and stopped in onDestroy. As a
     * lateinit it must be set by onCreate before onDestroy reads it.
     */
    private lateinit var checkout: ActivityCheckout
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Owns the subscription that presenter.bind returns. Unsubscribing it in onDestroy stops the
     * routing streams from reaching a destroyed activity.
     */
    private lateinit var subscriptions: CompositeSubscription
    private lateinit var presenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        bindView()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onDestroy() {
        checkout.stop()
        super.onDestroy()
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    /**
     *  Bind view to presenter
     */
    private fun bindView() {

        subscriptions = CompositeSubscription()

        // Checkout is started before BillingServiceImpl receives it, because bind can ask the
        // billing service for subscription state right away.
        checkout = Checkout.forActivity(this, ApplicationElfMail.getElfApplication(this).billing)
        checkout.start()

        val credentialServiceScheduler = Schedulers.io()
        val credentialService = CredentialServiceImpl(credentialServiceScheduler)

        val firestoreRepositoryScheduler = Schedulers.newThread()
        val firestoreRepository = FirestoreRepositoryImpl(firestoreRepositoryScheduler)

        // Init elf database dao
        val elfDatabase = ApplicationElfMail.getElfApplication(this).elfDatabase
        val elfDatabaseScheduler = Schedulers.io()
        val elfRepository = ElfRepositoryImpl(elfDatabase, elfDatabaseScheduler)

        // Init listener db dao
        val listenerDatabase = ApplicationElfMail.getElfApplication(this).listenerDatabase
        val listenerDatabaseScheduler = Schedulers.io()
        val listenerRepository = ListenerRepositoryImpl(listenerDatabase, listenerDatabaseScheduler)

        // Init billing service
        val billingService = BillingServiceImpl(checkout)

        val preferenceRepository = PreferenceRepositoryImpl(this)

        val remoteConfigScheduler = Schedulers.io()
        val remoteConfig = RemoteConfigImpl(remoteConfigScheduler)


        presenter = SplashPresenter(credentialService, firestoreRepository, elfRepository,
                listenerRepository, billingService, preferenceRepository, remoteConfig)

        // bind subscribes every route and connects the sign-in check, so routing can begin here,
        // and every redirect goes through the route methods below.
        subscriptions.add(presenter.bind(this))
    }

    /**
     * The route action is passed to RxUi.ui with the main-thread scheduler, so the redirect and
     * finish run on the UI thread.
     */
    override fun showWelcome(): Func1<Observable<Any>, Subscription> {
        return RxUi.ui<Any>(Action1 {
            Analytics.logEvent(this, "REDIRECT", "TO", "WELCOME_ACTIVITY")
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }, AndroidSchedulers.mainThread())
    }

    override fun showKidZone(): Func1<Observable<Any>, Subscription> {
        return RxUi.ui<Any>(Action1 {
            Analytics.logEvent(this, "REDIRECT", "TO", "KID_ZONE_ACTIVITY")
            startActivity(Intent(this, KidZoneActivity::class.java))
            finish()
        }, AndroidSchedulers.mainThread())
    }

    override fun showChooseElf(): Func1<Observable<Any>, Subscription> {
        return RxUi.ui<Any>(Action1 {
            Analytics.logEvent(this, "REDIRECT", "TO", "CHOOSE_ELF_ACTIVITY")
            startActivity(Intent(this, ChooseYourElfActivity::class.java))
            finish()
        }, AndroidSchedulers.mainThread())
    }

}
