/*
 * Lets the user choose and confirm a PIN, then saves it and opens the adult zone. onCreate
 * inflates the layout, configures the toolbar from intent extras, creates a ChoosePinPresenter
 * over a Firestore repository, and binds this activity to it as its ChoosePinView. The presenter
 * pulls input streams from the text-change and click methods. It pushes results back through Func1
 * factories, each wrapping a UI action that runs on the main thread. The presenter's subscription
 * is held in a CompositeSubscription and released in onDestroy.
 */
package io.solbetor.elfmail.onboarding.choosepin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.ButterKnife
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.R
import io.solbetor.elfmail.adultzone.AdultZoneActivity
import io.solbetor.elfmail.adultzone.EXTRA_FROM_PIN_CODE
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.ElfImageUtil
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Intent extra keys this screen reads; callers must use the same names.
 */
const val EXTRA_ELF_NUMBER = "elfNumber"
const val EXTRA_SET_UP_PIN = "setUpPin"
const val EXTRA_ELF_CREATED = "elfCreated"

class ChoosePinActivity : AppCompatActivity(), ChoosePinView {

    private lateinit var presenter: ChoosePinPresenter

    /**
     * Created in bindView; holds the presenter binding so it can be released in onDestroy.
     */
    private lateinit var subscriptions: CompositeSubscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before ButterKnife binding and every findViewById call, which need the
        // inflated views.
        setContentView(R.layout.activity_choose_pin)

        ButterKnife.bind(this)

        setupToolbar()

        bindView()

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the presenter binding so no UI action runs on a destroyed activity.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The title text view is cleared and the action bar title hidden, so the toolbar shows no
        // title.
        findViewById<TextView>(R.id.toolbarTitleTextView).text = null

        if (supportActionBar != null) {
            // The Up arrow is only shown when the extra marks PIN setup; otherwise the toolbar has
            // no back navigation.
            if (intent.getBooleanExtra(EXTRA_SET_UP_PIN, false)) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
            }

            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    private fun bindView() {
        subscriptions = CompositeSubscription()

        // The repository is given a new-thread scheduler for its work, while every UI action below
        // is switched back to the main thread.
        val scheduler = Schedulers.newThread()
        val firestoreRepository = FirestoreRepositoryImpl(scheduler)

        presenter = ChoosePinPresenter(firestoreRepository)
        // The presenter wires its subscriptions through the ChoosePinView methods below when
        // bound.
        subscriptions.add(presenter.bind(this))
    }

    private fun initView() {
        // hasExtra is checked first, so the default of 0 is never used to choose a portrait.
        if (intent.hasExtra(EXTRA_ELF_NUMBER)) {
            val elfNumber = intent.getIntExtra(EXTRA_ELF_NUMBER, 0)
            findViewById<ImageView>(R.id.elfImageView).setImageResource(ElfImageUtil.getElfPortraitImage(elfNumber))
        }

        if (intent.getBooleanExtra(EXTRA_ELF_CREATED, false)) {
            AlerterUtil.showSuccess(this, R.string.choose_pin_elf_successfully_created)
        }
    }

    override fun pinTextChanged(): Observable<CharSequence> {
        // textChanges emits the current text on subscription. Skipping it means validation
        // messages appear only after the user types.
        return RxTextView.textChanges(findViewById<EditText>(R.id.pinEditText))
                .skip(1)
    }

    override fun confirmPinTextChanged(): Observable<CharSequence> {
        return RxTextView.textChanges(findViewById<EditText>(R.id.confirmPinEditText))
                .skip(1)
    }

    /**
     * Each factory wraps an action in RxUi.ui with the main-thread scheduler. The presenter
     * applies it to a stream and receives the resulting Subscription.
     */
    override fun showPinEmpty(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(
                Action1<CharSequence> {
                    findViewById<TextInputLayout>(R.id.pinLayout).error = getString(R.string.choose_pin_pin_empty)
                    findViewById<Button>(R.id.saveButton).isEnabled = false
                },
                AndroidSchedulers.mainThread())
    }

    override fun showPinInvalid(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(
                Action1<CharSequence> {
                    findViewById<TextInputLayout>(R.id.pinLayout).error = getString(R.string.choose_pin_pin_invalid)
                    findViewById<Button>(R.id.saveButton).isEnabled = false
                },
                AndroidSchedulers.mainThread())
    }

    /**
     * Only sets the message; the save button stays disabled until enableButton runs after the
     * confirmation matches.
     */
    override fun showPinValid(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(
                Action1<CharSequence> {
                    findViewById<TextInputLayout>(R.id.pinLayout).error = getString(R.string.choose_pin_pin_valid)
                },
                AndroidSchedulers.mainThread())
    }

    override fun showPinsNotMatching(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(
                Action1<CharSequence> {
                    findViewById<TextInputLayout>(R.id.confirmPinLayout).error = getString(R.string.choose_pin_pins_not_matching)
                    findViewById<Button>(R.id.saveButton).isEnabled = false
                },
                AndroidSchedulers.mainThread())
    }

    /**
     * The only validation result that re-enables the save button.
     */
    override fun enableButton(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui(
                Action1<CharSequence> {
                    findViewById<TextInputLayout>(R.id.confirmPinLayout).error = getString(R.string.choose_pin_pins_matching)
                    findViewById<Button>(R.id.saveButton).isEnabled = true
                },
                AndroidSchedulers.mainThread())
    }

    override fun saveClicked(): Observable<Void> {
        return RxView.clicks(findViewById<Button>(R.id.saveButton))
    }

    /**
     * Save flow: start shows the progress bar and blocks repeat taps. Error or completion hides
     * the progress bar and re-enables the button.
     */
    override fun savePinStarted(): Func1<Observable<FetchingStart>, Subscription> {
        return RxUi.ui(
                Action1<FetchingStart> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    findViewById<Button>(R.id.saveButton).isEnabled = false
                },
                AndroidSchedulers.mainThread())
    }

    override fun savePinError(): Func1<Observable<FetchingError>, Subscription> {
        return RxUi.ui(
                Action1<FetchingError> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<Button>(R.id.saveButton).isEnabled = true
                    // The user stays on this screen after an error and can tap save again.
                    AlerterUtil.showError(this, R.string.generic_error)
                },
                AndroidSchedulers.mainThread())
    }

    override fun savePinComplete(): Func1<Observable<FetchingComplete<*>>, Subscription> {
        return RxUi.ui(
                Action1<FetchingComplete<*>> {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<Button>(R.id.saveButton).isEnabled = true
                    val intent = Intent(this, AdultZoneActivity::class.java)
                    // The receiving screen reads this key to know it came from PIN setup.
                    intent.putExtra(EXTRA_FROM_PIN_CODE, true)
                    startActivity(intent)
                    // Finishes this activity and those below it in the task, so Back from the
                    // adult zone does not return to PIN setup.
                    finishAffinity()
                },
                AndroidSchedulers.mainThread())
    }
}
