/*
 * Runs the login screen. It gives a LoginPresenter the streams of email, password and login-button
 * input, plus a set of UI update functions. Each update function comes from RxUi.ui: it turns a
 * stream into a Subscription whose lambda runs on the Android main thread. onCreate inflates the
 * layout before building the presenter, and the Subscription returned by presenter.bind is held in
 * a CompositeSubscription that onDestroy unsubscribes. A successful login clears the task and
 * opens either the elf chooser or the kid zone; a password reset reports back through
 * onActivityResult.
 */
package io.solbetor.elfmail.onboarding.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.tuples.RxPair
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.EXTRA_IS_FROM_LOGIN
import io.solbetor.elfmail.onboarding.resetpassword.ResetPasswordActivity
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.utils.AlerterUtil

import kotlinx.android.synthetic.main.activity_login.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Links the reset-password launch in initView to the check in onActivityResult; only this code
 * together with RESULT_OK shows the success alert.
 */
private const val REQUEST_CODE_RESET_PASSWORD = 100

class LoginActivity: AppCompatActivity(), LoginView {

    // region Variables

    private lateinit var subscriptions: CompositeSubscription
    /**
     * Assigned in bindView, so it is usable only after onCreate has run.
     */
    private lateinit var presenter: LoginPresenter

    // endregion

    // region Callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because setupToolbar, initView and bindView all touch
        // synthetic view properties from activity_login.
        setContentView(R.layout.activity_login)
        setupToolbar()
        initView()
        bindView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled reset, is ignored silently.
        if (requestCode == REQUEST_CODE_RESET_PASSWORD && resultCode == Activity.RESULT_OK) {
            AlerterUtil.showSuccess(this, R.string.login_reset_password_successful)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow, enabled in setupToolbar, behave exactly like the back
        // button.
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every presenter binding added in bindView, so no UI lambda runs against a
        // destroyed activity.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    // endregion

    // region LoginView

    override fun emailTextChanged(): Observable<CharSequence> = RxTextView.textChanges(emailEditText).skip(1)

    /**
     * RxTextView emits the current text as soon as it is subscribed; skip(1) drops that first
     * value so only user edits reach the presenter, for both fields.
     */
    override fun passwordTextChanged(): Observable<CharSequence> = RxTextView.textChanges(passwordEditText).skip(1)

    /**
     * Shows the error on the layout and disables the button; the button stays disabled until
     * enableButton receives a pair.
     */
    override fun showEmailEmpty(): Func1<Observable<CharSequence>, Subscription> = RxUi.ui( { empty: CharSequence ->
        emailLayout.error = getString(R.string.login_enter_email)
        loginButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    override fun showPasswordEmpty(): Func1<Observable<CharSequence>, Subscription> = RxUi.ui( { empty: CharSequence ->
        passwordLayout.error = getString(R.string.login_enter_password)
        loginButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    /**
     * The pair contents are ignored; receiving any pair is the signal to re-enable login.
     */
    override fun enableButton(): Func1<Observable<RxPair<CharSequence, CharSequence>>, Subscription> = RxUi.ui ( { pair: RxPair<CharSequence, CharSequence> ->
        loginButton.isEnabled = true
    }, AndroidSchedulers.mainThread())

    override fun loginClicked(): Observable<Void> = RxView.clicks(loginButton)

    /**
     * Disabling the button while the progress bar shows blocks repeated login clicks during a
     * request.
     */
    override fun loginStarted(): Func1<Observable<FetchingStart>, Subscription> = RxUi.ui( { start: FetchingStart ->
        progressBar.visibility = View.VISIBLE
        loginButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    /**
     * Undoes the loading state from loginStarted, so the user can retry, and shows the error's
     * message.
     */
    override fun loginError(): Func1<Observable<FetchingError>, Subscription> = RxUi.ui ( { error: FetchingError ->
        Analytics.logEvent(this, "LOGIN_ERROR")
        progressBar.visibility = View.GONE
        loginButton.isEnabled = true
        AlerterUtil.showError(this, error.error.message)
    }, AndroidSchedulers.mainThread())

    /**
     * The Int value is not used; only its arrival triggers navigation.
     */
    override fun showChooseElf(): Func1<Observable<Int>, Subscription> = RxUi.ui( { result: Int ->
        Analytics.logEvent(this, "LOGGED_IN")
        progressBar.visibility = View.GONE
        loginButton.isEnabled = true
        val intent = Intent(this, ChooseYourElfActivity::class.java).apply {
            // Tells ChooseYourElfActivity that it was reached from login.
            putExtra(EXTRA_IS_FROM_LOGIN, true)
        }
        startActivity(intent)
        // finishAffinity closes this activity and the ones below it in the task, so back does not
        // return to login.
        finishAffinity()
    }, AndroidSchedulers.mainThread())

    /**
     * Same cleanup as showChooseElf but opens KidZoneActivity without extras.
     */
    override fun showKidZone(): Func1<Observable<Int>, Subscription> = RxUi.ui( { result: Int ->
        Analytics.logEvent(this, "LOGGED_IN")
        progressBar.visibility = View.GONE
        loginButton.isEnabled = true
        val intent = Intent(this, KidZoneActivity::class.java)
        startActivity(intent)
        finishAffinity()
    }, AndroidSchedulers.mainThread())

    // endregion

    // region Methods

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarTitleTextView.text = getString(R.string.login_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title comes from toolbarTitleTextView, so the action bar's own title is hidden to
        // avoid showing it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun initView() {
        resetPasswordTextView.setOnClickListener {
            val intent = Intent(this, ResetPasswordActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD)
        }
    }

    /**
     * Credential and listener repository work runs on the io scheduler, and Firestore work on a
     * new thread per subscription. The listener database is the application-wide instance.
     */
    private fun bindView() {
        subscriptions = CompositeSubscription()

        // Services
        val credentialService = CredentialServiceImpl(Schedulers.io())
        val firestoreRepository = FirestoreRepositoryImpl(Schedulers.newThread())
        val listenerDatabase = ApplicationElfMail.getElfApplication(this).listenerDatabase
        val listenerRepository = ListenerRepositoryImpl(listenerDatabase, Schedulers.io())

        presenter = LoginPresenter(
                credentialService,
                firestoreRepository,
                listenerRepository
        )
        subscriptions.add(presenter.bind(this))
    }

    // endregion

}
