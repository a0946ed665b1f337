/*
 * Shows the settings screen and forwards its user actions to a SettingsPresenter as Rx streams.
 * Music switch changes and confirmed log-out clicks are pushed into two PublishSubjects, which the
 * presenter reads through musicToggled and logOutClicked. The presenter drives the screen back
 * through the Func1 methods, each built with RxUi.ui on the Android main-thread scheduler.
 * Listeners are attached in onCreate before the presenter is bound, and the binding's subscription
 * is released in onDestroy. Other buttons open terms, website, PIN and help screens directly.
 */
package io.solbetor.elfmail.adultzone.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity
import io.solbetor.elfmail.onboarding.choosepin.EXTRA_SET_UP_PIN
import io.solbetor.elfmail.onboarding.splash.SplashActivity
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl
import io.solbetor.elfmail.services.MusicService
import io.solbetor.elfmail.webview.WebViewActivity
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.views.alerts.AreYouSureAlert

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class SettingsActivity : AppCompatActivity(), SettingsView {

    /**
     * Created in bindView during onCreate, so it exists for the whole life of the screen.
     */
    private lateinit var mPresenter: SettingsPresenter
    /**
     * Holds the presenter binding. It is assigned in bindView and unsubscribed in onDestroy.
     */
    private lateinit var mSubscriptions: CompositeSubscription
    /**
     * A PublishSubject sends only to current subscribers, so any switch change made before the
     * presenter subscribes is not replayed.
     */
    private val toggleMusicSubject = PublishSubject.create<Boolean>()
    /**
     * Emits null, because Void has no instances. Only dialog confirmations reach it.
     */
    internal val logOutSubject = PublishSubject.create<Void>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar()
        // Listeners are attached before binding, and they only push into the subjects that the
        // presenter subscribes to in bindView.
        initView()
        bindView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter binding so its streams stop calling back into a destroyed
        // activity.
        SubscriptionUtils.unsubscribe(mSubscriptions)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button.
        onBackPressed()
        return true
    }

    private fun setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<TextView>(R.id.toolbarTitleTextView).text = getText(R.string.settings_title)
        supportActionBar?.run{
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The title is shown through toolbarTitleTextView instead, so the built-in title is
            // hidden to avoid showing it twice.
            setDisplayShowTitleEnabled(false)
        }
    }

    private fun initView() {
        findViewById<Switch>(R.id.toggleMusicSwitch).setOnCheckedChangeListener { _, isChecked ->
            toggleMusicSubject.onNext(isChecked)
        }

        findViewById<TextView>(R.id.settingsTermsTextView).setOnClickListener{
            Analytics.logEvent(this, "REDIRECT", "TO", "TERMS_ACTIVITY")
            startActivity(WebViewActivity.IntentBuilder(this).addIsTermsAndConditions(true).build())
        }

        findViewById<TextView>(R.id.madeBySolbetorTextView).setOnClickListener{
            Analytics.logEvent(this, "REDIRECT", "TO", "SOLBETOR_WEBSITE_ACTIVITY")
            startActivity(WebViewActivity.IntentBuilder(this).addIsTermsAndConditions(false).build())
        }

        // Log out only after the user confirms in the dialog
        findViewById<Button>(R.id.logOutButton).setOnClickListener{
            // The confirmation dialog's result stream emits only when the user confirms, so
            // cancelling sends nothing to the presenter.
            AlertDialogGenerator.show(this, AreYouSureAlert(this)).subscribe {
                Analytics.logEvent(this, "LOGOUT")
                logOutSubject.onNext(null)
            }
        }

        findViewById<Button>(R.id.changePinButton).setOnClickListener{
            val intent = Intent(this,ChoosePinActivity::class.java)
            intent.run {
                putExtra(EXTRA_SET_UP_PIN, true)
                // The PIN screen is opened in setup mode, and an elf number of 1 is passed in the
                // same intent.
                putExtra(EXTRA_ELF_NUMBER, 1)
            }
            startActivity(intent)
        }

        findViewById<Button>(R.id.needHelpButton).setOnClickListener{
            // The intent is tried first with the fb_page_id URI. If startActivity throws, for
            // example because no app handles that URI, it falls back to the fb_page_url address.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_page_id)))
                startActivity(intent)
            } catch (e : Exception){
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_page_url))))
            }

        }
    }

    private fun bindView() {
        // A new composite is created on each bind, which here happens once in onCreate.
        mSubscriptions = CompositeSubscription()
        mPresenter = SettingsPresenter(
                CredentialServiceImpl(Schedulers.io()),
                PreferenceRepositoryImpl(this),
                ListenerRepositoryImpl(ApplicationElfMail.getElfApplication(this).listenerDatabase, Schedulers.io())
        )
        // The presenter's bind result is stored so that onDestroy can cancel it.
        mSubscriptions.add(mPresenter.bind(this))
    }

    /**
     * Each UI method returns a function that the presenter applies to its own stream. The given
     * action then runs on the main thread for each emitted value.
     */
    override fun hideLogOutButton(): Func1<Observable<Boolean>, Subscription?> {
        return RxUi.ui({ findViewById<Button>(R.id.logOutButton).visibility = View.GONE }, AndroidSchedulers.mainThread())
    }

    override fun showLogOutButton(): Func1<Observable<Boolean>, Subscription?> {
        return RxUi.ui({ findViewById<Button>(R.id.logOutButton).visibility = View.VISIBLE }, AndroidSchedulers.mainThread())
    }

    override fun toggleSwitch(): Func1<Observable<Boolean>, Subscription?> {
        // Setting isChecked fires the switch listener, so a state pushed by the presenter also
        // reappears on musicToggled.
        return RxUi.ui({ isMusicOn: Boolean -> findViewById<Switch>(R.id.toggleMusicSwitch).isChecked = isMusicOn }, AndroidSchedulers.mainThread())
    }

    override fun logOutClicked(): Observable<Void> {
        // Exposed as a plain Observable so the presenter cannot push into the subject.
        return logOutSubject.asObservable()
    }

    override fun showSplash(): Func1<Observable<Void>, Subscription?> {
        return RxUi.ui({
            _: Void? ->
            startActivity(Intent(this, SplashActivity::class.java))
            // Closes this activity and the ones below it in the task, so Back after log-out cannot
            // return to settings.
            finishAffinity()
        }, AndroidSchedulers.mainThread())
    }

    override fun musicToggled(): Observable<Boolean> {
        return toggleMusicSubject.asObservable()
    }

    override fun switchMusicOff(): Func1<Observable<Boolean>, Subscription?> {
        return RxUi.ui({ _: Boolean? ->
            Analytics.logEvent(this, "MUSIC_OFF")
            val intent = Intent(this, MusicService::class.java)
            // Stops the music service; starting and stopping it happens only in these two
            // presenter-driven methods.
            stopService(intent)
        }, AndroidSchedulers.mainThread())
    }

    override fun switchMusicOn(): Func1<Observable<Boolean>, Subscription?> {
        return RxUi.ui({ _: Boolean? ->
            Analytics.logEvent(this, "MUSIC_ON")
            val intent = Intent(this, MusicService::class.java)
            startService(intent)
        }, AndroidSchedulers.mainThread())
    }
}
