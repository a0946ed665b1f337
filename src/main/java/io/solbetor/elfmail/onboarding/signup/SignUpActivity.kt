/*
 * Runs the sign-up screen and serves as the SignUpView for SignUpPresenter. It exposes the email,
 * password, confirmation and button clicks as RxBinding observables, and returns main-thread UI
 * actions that the presenter binds its validation and registration streams to. onCreate must
 * inflate the layout before bindView, because bindView builds the repositories and the presenter
 * and subscribes to the widgets at once. The one subscription the presenter returns goes into
 * mSubscriptions, which is released in onDestroy. A successful flow opens the elf chooser or the
 * kid zone and then finishes the task's activities.
 */
package io.solbetor.elfmail.onboarding.signup

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView

import io.solbetor.common.android.KeyboardUtils
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.EXTRA_IS_FROM_LOGIN
import io.solbetor.elfmail.repository.ElfRepositoryImpl
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.webview.WebViewActivity

import kotlinx.android.synthetic.main.activity_signup.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SignUpActivity : AppCompatActivity(), SignUpView {

    private lateinit var mPresenter: SignUpPresenter
    /**
     * Assigned in bindView and unsubscribed in onDestroy. Being lateinit, it must be set before
     * onDestroy runs, so bindView has to stay inside onCreate.
     */
    private lateinit var mSubscriptions: CompositeSubscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        setupToolbar()
        initView()
        bindView()
    }

    /**
     * The toolbar up arrow behaves exactly like the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down all presenter streams at once, which stops UI blocks from running after the
        // views are gone.
        SubscriptionUtils.unsubscribe(mSubscriptions)
    }

    /**
     * The toolbar shows its own title TextView, so the action bar's built-in title is hidden while
     * the up arrow is shown.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        toolbarTitleTextView.text = getText(R.string.signup_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Builds the presenter's collaborators. The credential, elf and listener code runs on the io
     * scheduler, the Firestore repository gets a new thread, and both databases come from the
     * application object.
     */
    private fun bindView() {
        mSubscriptions = CompositeSubscription()
        val credentialService = CredentialServiceImpl(Schedulers.io())
        val preferenceRepository = PreferenceRepositoryImpl(this)
        val elfDatabase = ApplicationElfMail.getElfApplication(this).elfDatabase
        val elfRepository = ElfRepositoryImpl(elfDatabase, Schedulers.io())
        val firestoreRepository = FirestoreRepositoryImpl(Schedulers.newThread())
        val listenerDatabase = ApplicationElfMail.getElfApplication(this).listenerDatabase
        val listenerRepository = ListenerRepositoryImpl(listenerDatabase, Schedulers.io())
        mPresenter = SignUpPresenter(
            credentialService,
            preferenceRepository,
            elfRepository,
            firestoreRepository,
            listenerRepository
        )
        // bind subscribes to every view stream immediately and returns a single composite, which
        // is what onDestroy later releases.
        mSubscriptions.add(mPresenter.bind(this))
    }

    private fun initView() {
        signupTermsTextView.setOnClickListener {
            startActivity(Intent(this@SignUpActivity, WebViewActivity::class.java))
        }
    }

    /**
     * RxTextView.textChanges emits the current text as soon as it is subscribed. skip(1) drops
     * that first value so no empty-field error appears before the user types. The two streams
     * below do the same.
     */
    override fun emailTextChanged(): Observable<CharSequence> =
        RxTextView.textChanges(emailEditText).skip(1)

    override fun passwordTextChanged(): Observable<CharSequence> =
        RxTextView.textChanges(passwordEditText).skip(1)

    override fun confirmPasswordTextChanged(): Observable<CharSequence> =
        RxTextView.textChanges(confirmPasswordEditText).skip(1)

    /**
     * Each show method and enableButton return a sink built by RxUi.ui that runs its block on the
     * main thread. Every error-state block also disables the sign-up button, and while the user is
     * typing only enableButton turns it back on.
     */
    override fun showEmailEmpty() =
        RxUi.ui<CharSequence>({
            emailLayout.error = getString(R.string.signup_enter_email)
            signUpButton.isEnabled = false
        }, AndroidSchedulers.mainThread())

    override fun showPasswordEmpty() = RxUi.ui<CharSequence>({
        passwordLayout.error = getString(R.string.signup_enter_password)
        signUpButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    override fun showInvalidEmail() = RxUi.ui<Boolean>({
        emailLayout.error = getString(R.string.signup_email_invalid)
        signUpButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    /**
     * Valid-state messages are also written into the layout's error slot, and they leave the
     * button alone.
     */
    override fun showValidEmail() = RxUi.ui<Boolean>({
        emailLayout.error = getString(R.string.signup_email_valid)
    }, AndroidSchedulers.mainThread())

    override fun showPasswordInvalid() = RxUi.ui<CharSequence>({
        passwordLayout.error = getString(R.string.signup_password_invalid)
        signUpButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    override fun showPasswordValid() = RxUi.ui<CharSequence>({
        passwordLayout.error = getString(R.string.signup_password_valid)
    }, AndroidSchedulers.mainThread())

    override fun showPasswordsNotMatching() = RxUi.ui<CharSequence>({
        confirmPasswordLayout.error = getString(R.string.signup_passwords_not_matching)
        signUpButton.isEnabled = false
    }, AndroidSchedulers.mainThread())

    override fun showPasswordAreMatching() = RxUi.ui<CharSequence>({
        confirmPasswordLayout.error = getString(R.string.signup_passwords_match)
    }, AndroidSchedulers.mainThread())

    override fun enableButton() = RxUi.ui<CharSequence>({
        signUpButton.isEnabled = true
    }, AndroidSchedulers.mainThread())

    /**
     * Every click is forwarded, and the presenter starts one sign-up request per click.
     */
    override fun signUpClicked(): Observable<Void> =
        RxView.clicks(signUpButton)

    /**
     * Shows progress and disables the button, so no further clicks arrive while a request runs.
     */
    override fun registrationStarted() =
        RxUi.ui<FetchingStart>({
            progressBar.visibility = View.VISIBLE
            signUpButton.isEnabled = false
        }, AndroidSchedulers.mainThread())

    /**
     * Logs the failure, restores the form and shows the error's message through AlerterUtil.
     */
    override fun registrationError(): Func1<Observable<FetchingError>, Subscription> =
        RxUi.ui<FetchingError>({
            Analytics.logEvent(this, "REGISTRATION_ERROR")
            progressBar.visibility = View.GONE
            signUpButton.isEnabled = true
            AlerterUtil.showError(this, it.error.message)
        }, AndroidSchedulers.mainThread())


    /**
     * Used both when no local elves exist and when the cloud migration fails. It opens
     * ChooseYourElfActivity marked as coming from login, then finishAffinity closes this activity
     * and the ones below it in the task, so back does not return to onboarding.
     */
    override fun showChooseElf() =
        RxUi.ui<Any>({
            Analytics.logEvent(this, "REGISTERED")
            progressBar.visibility = View.GONE
            signUpButton.isEnabled = true
            startActivity(Intent(this, ChooseYourElfActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).apply {
                putExtra(EXTRA_IS_FROM_LOGIN, true)
            })
            KeyboardUtils.tryToHideSoftKeyboard(this)
            finishAffinity()
        }, AndroidSchedulers.mainThread())

    /**
     * Reached after a successful migration. It exits the same way as showChooseElf but opens
     * KidZoneActivity with no extras.
     */
    override fun showKidZone() =
        RxUi.ui<Void>({
            Analytics.logEvent(this, "REGISTERED")
            progressBar.visibility = View.GONE
            signUpButton.isEnabled = true
            startActivity(Intent(this, KidZoneActivity::class.java))
            KeyboardUtils.tryToHideSoftKeyboard(this)
            finishAffinity()
        }, AndroidSchedulers.mainThread())

}
