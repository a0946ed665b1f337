/*
 * Hosts the reset-password screen as the view half of a presenter pair. onCreate builds a
 * ResetPasswordPresenter over a CredentialServiceImpl and binds it once, and the resulting
 * subscription is kept until onDestroy. The presenter reads two input streams from this class:
 * email text changes and reset clicks. It asks for one handler factory per outcome, and each
 * factory wraps an Action1 with RxUi.ui and the main-thread scheduler. These actions change only
 * the email error, the reset button, the progress bar, an alert and the activity result.
 */
package io.solbetor.elfmail.onboarding.resetpassword

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.R
import io.solbetor.elfmail.credential.CredentialServiceImpl
import io.solbetor.elfmail.utils.AlerterUtil

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ResetPasswordActivity : AppCompatActivity(), ResetPasswordView {

    private lateinit var mPresenter: ResetPasswordPresenter
    /**
     * Holds what the presenter's bind returns and is created in bindView, so onDestroy depends on
     * onCreate having reached bindView.
     */
    private lateinit var mSubscriptions: CompositeSubscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setupToolbar()
        bindView()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true;
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing here stops the text and click observers, and any reset request still
        // running, from touching this activity after it is destroyed.
        SubscriptionUtils.unsubscribe(mSubscriptions)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val toolbarTitleTextView = findViewById<TextView>(R.id.toolbarTitleTextView)
        toolbarTitleTextView.text = getString(R.string.reset_password_title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title text is written to toolbarTitleTextView, so the action bar's own title is
        // turned off.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun bindView() {
        mSubscriptions = CompositeSubscription()
        // The service is handed Schedulers.io(). View updates go back through the main-thread
        // scheduler passed to each RxUi.ui call.
        mPresenter = ResetPasswordPresenter(CredentialServiceImpl(Schedulers.io()))
        mSubscriptions.add(mPresenter.bind(this))
    }

    override fun emailTextChanged(): Observable<CharSequence> {
        // RxTextView.textChanges emits the current text as soon as it is subscribed. skip(1) drops
        // that first value, so an untouched, empty field does not show the empty-email error when
        // the screen opens.
        return RxTextView.textChanges(findViewById<EditText>(R.id.emailEditText)).skip(1)
    }

    override fun showEmailEmpty(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(Action1 {
            val emailLayout = findViewById<TextInputLayout>(R.id.emailLayout)
            emailLayout.error = getString(R.string.signup_enter_email)
            val resetButton = findViewById<Button>(R.id.resetButton)
            // The button is disabled for both the empty and the invalid case. It is enabled again
            // only by enableButton or after a finished or failed request.
            resetButton.isEnabled = false
        }, AndroidSchedulers.mainThread())
    }

    override fun showInvalidEmail(): Func1<Observable<Boolean>, Subscription> {
        return RxUi.ui(Action1 {
            val emailLayout = findViewById<TextInputLayout>(R.id.emailLayout)
            emailLayout.error = getString(R.string.signup_email_invalid)
            val resetButton = findViewById<Button>(R.id.resetButton)
            resetButton.isEnabled = false
        }, AndroidSchedulers.mainThread())
    }

    override fun enableButton(): Func1<Observable<Boolean>, Subscription> {
        return RxUi.ui(Action1 {
            val emailLayout = findViewById<TextInputLayout>(R.id.emailLayout)
            // Setting the error to null clears whichever message showEmailEmpty or
            // showInvalidEmail left behind.
            emailLayout.error = null
            val resetButton = findViewById<Button>(R.id.resetButton)
            resetButton.isEnabled = true
        }, AndroidSchedulers.mainThread())

    }

    override fun resetClicked(): Observable<Void> {
        return RxView.clicks(findViewById<Button>(R.id.resetButton))
    }

    override fun resetPasswordStarted(): Func1<Observable<FetchingStart>, Subscription> {
        return RxUi.ui(Action1 {
            val progress = findViewById<ProgressBar>(R.id.progressBar)
            progress.visibility = View.VISIBLE
            val resetButton = findViewById<Button>(R.id.resetButton)
            // Disabling the button while the request runs keeps further clicks from starting
            // another request through the presenter's flatMap.
            resetButton.isEnabled = false
        }, AndroidSchedulers.mainThread())
    }

    override fun resetPasswordError(): Func1<Observable<FetchingError>, Subscription> {
        return RxUi.ui(Action1 { fetchingError ->
            val progress = findViewById<ProgressBar>(R.id.progressBar)
            progress.visibility = View.GONE
            val resetButton = findViewById<Button>(R.id.resetButton)
            resetButton.isEnabled = true
            // The alert shows the message of the error carried by the FetchingError. The button
            // has already been enabled again, so the user can retry.
            AlerterUtil.showError(this, fetchingError.error.message)
        }, AndroidSchedulers.mainThread())
    }

    override fun resetPasswordComplete(): Func1<Observable<FetchingComplete<*>>, Subscription> {
        return RxUi.ui(Action1 {
            val progress = findViewById<ProgressBar>(R.id.progressBar)
            progress.visibility = View.GONE
            val resetButton = findViewById<Button>(R.id.resetButton)
            resetButton.isEnabled = true
            // RESULT_OK tells the calling activity that the reset request completed before
            // finish() closes this screen.
            setResult(RESULT_OK)
            finish()
        }, AndroidSchedulers.mainThread())
    }
}
