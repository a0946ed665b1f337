/*
 * Shows a screen where the user names an elf and a kid, either creating a new record or updating
 * an existing one. The activity builds a presenter with a Firestore repository and a listener
 * repository and binds itself as the view. It hands the presenter input streams (elf number, kid
 * id, text changes, button clicks) and receives back UI hooks built with RxUi.ui that run on the
 * main thread. onCreate calls bindView before initView, so the binding already exists when
 * initView pushes intent values into PublishSubjects, which don't replay earlier items to later
 * subscribers. On success it starts the next screen and clears the task with finishAffinity.
 */
package io.solbetor.elfmail.onboarding.nameyourelf

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.adultzone.AdultZoneActivity
import io.solbetor.elfmail.adultzone.EXTRA_ELF_UPDATED
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity
import io.solbetor.elfmail.onboarding.choosepin.EXTRA_ELF_CREATED
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.ElfImageUtil
import kotlinx.android.synthetic.main.activity_name_your_elf.*
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Intent extra keys read in initView; the elf number is also passed on to ChoosePinActivity after
 * a create.
 */
const val EXTRA_ELF_NUMBER = "elfNumber"
const val EXTRA_IS_PURCHASED = "isPurchased"
const val EXTRA_KID_ID = "kidId"

class NameYourElfActivity : AppCompatActivity(), NameYourElfView {

    /**
     * Emits at most one value, in initView, and only when the intent carries an elf number.
     */
    private val elfNumberElfPortraitSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Emits only when the intent has a kid id, which is also what switches the screen into update
     * mode.
     */
    private val kidIdSubject: PublishSubject<String> = PublishSubject.create()

    private lateinit var subscriptions: CompositeSubscription
    private lateinit var presenter: NameYourElfPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_your_elf)
        setupToolbar()
        bindView()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter binding so that no stream can touch the views after the activity is
        // destroyed.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The title is cleared here and also hidden on the action bar below, so neither the custom
        // title view nor the default title shows text.
        toolbarTitleTextView.text = null
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

    }

    private fun bindView() {
        subscriptions = CompositeSubscription()
        // Firestore work runs on a new thread and listener work on the io scheduler, while every
        // UI hook switches back to the main thread.
        val firestoreRepository = FirestoreRepositoryImpl(Schedulers.newThread())
        val firebaseDb = ApplicationElfMail.getElfApplication(this).listenerDatabase
        val listenerRepository = ListenerRepositoryImpl(firebaseDb, Schedulers.io())
        presenter = NameYourElfPresenter(firestoreRepository, listenerRepository)
        subscriptions.add(presenter.bind(this))
    }

    private fun initView() {
        if (intent.hasExtra(EXTRA_ELF_NUMBER)) {
            // The default 0 is never used, because hasExtra has already been checked.
            val elfNumber = intent.getIntExtra(EXTRA_ELF_NUMBER, 0)
            elfImageView.setImageResource(ElfImageUtil.getElfPortraitImage(elfNumber))
            elfNumberElfPortraitSubject.onNext(elfNumber)
        }
        // In update mode, updateButton replaces createButton, so only updateClicked can fire.
        if (intent.hasExtra(EXTRA_KID_ID)) {
            kidIdSubject.onNext(intent.getStringExtra(EXTRA_KID_ID))
            createButton.visibility = View.GONE
            updateButton.visibility = View.VISIBLE
        }
        // A purchase flag in the intent shows a success banner once when the screen opens.
        if(intent.getBooleanExtra(EXTRA_IS_PURCHASED, false)) AlerterUtil.showSuccess(this, R.string.name_elf_purchase_successful)
    }

    override fun elfNumberReceived(): Observable<Int> {
        return elfNumberElfPortraitSubject.asObservable()
    }

    override fun elfNameTextChanged(): Observable<CharSequence> {
        // textChanges emits the current text as soon as it is subscribed to, and skip(1) drops
        // that first value, so an empty field is reported only after the user edits it. Each new
        // value clears the field's old error.
        return RxTextView.textChanges(elfNameEditText)
                .skip(1)
                .doOnNext {
                    elfNameLayout.error = null
                }
    }

    override fun kidsNameTextChanged(): Observable<CharSequence> {
        return RxTextView.textChanges(kidsNameEditText)
                .skip(1)
                .doOnNext {
                    kidsNameLayout.error = null
                }
    }

    /**
     * Disables both buttons, because either could be visible, and marks the elf name field with an
     * error.
     */
    override fun showElfNameEmpty(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui({
            createButton.isEnabled = false
            updateButton.isEnabled = false
            elfNameLayout.error = getString(R.string.name_elf_enter_elf_name)
        }, AndroidSchedulers.mainThread())
    }

    override fun showKidNameEmpty(): Func1<Observable<CharSequence>, Subscription> {
        return RxUi.ui({
            createButton.isEnabled = false
            updateButton.isEnabled = false
            kidsNameLayout.error = getString(R.string.name_elf_enter_kid_name)
        }, AndroidSchedulers.mainThread())
    }

    /**
     * The emitted value is ignored; any emission simply re-enables both buttons.
     */
    override fun enableButton(): Func1<Observable<Triple<String, String, Int>>, Subscription> {
        return RxUi.ui({
            createButton.isEnabled = true
            updateButton.isEnabled = true
        }, AndroidSchedulers.mainThread())
    }

    override fun createClicked(): Observable<Void> {
        return RxView.clicks(createButton)
    }

    override fun createElfStarted(): Func1<Observable<FetchingStart>, Subscription> {
        return RxUi.ui({
            progressBar.visibility = View.VISIBLE
            createButton.isEnabled = false
            updateButton.isEnabled = false
        }, AndroidSchedulers.mainThread())
    }

    /**
     * Restores the buttons so the user can try again, then shows a generic error alert.
     */
    override fun createElfError(): Func1<Observable<FetchingError>, Subscription> {
        return RxUi.ui({
            progressBar.visibility = View.GONE
            createButton.isEnabled = true
            updateButton.isEnabled = true
            AlerterUtil.showError(this, getString(R.string.generic_error))
        }, AndroidSchedulers.mainThread())
    }

    override fun createElfComplete(): Func1<Observable<Void>, Subscription> {
        return RxUi.ui({
            progressBar.visibility = View.GONE
            createButton.isEnabled = true
            // The elf number falls back to -1 when the intent has none.
            val intent = Intent(this, ChoosePinActivity::class.java)
            intent.putExtra(EXTRA_ELF_CREATED, true)
            intent.putExtra(EXTRA_ELF_NUMBER, getIntent().getIntExtra(EXTRA_ELF_NUMBER, -1))
            startActivity(intent)
            // finishAffinity closes this activity and the ones below it in the task, so Back does
            // not return to onboarding.
            finishAffinity()
        }, AndroidSchedulers.mainThread())
    }

    /*
    * Updating
     */

    override fun kidIdReceived(): Observable<String> {
        return kidIdSubject.asObservable()
    }

    override fun showElf(): Func1<Observable<Kid>, Subscription> {
        return RxUi.ui({
            // setText fires the text-change streams, so the loaded names go through the same
            // handling as typed input.
            elfNameEditText.setText(it.elfName)
            kidsNameEditText.setText(it.name)
        }, AndroidSchedulers.mainThread())
    }

    override fun updateClicked(): Observable<Void> {
        return RxView.clicks(updateButton)
    }

    override fun updateComplete(): Func1<Observable<FetchingComplete<*>>, Subscription> {
        return RxUi.ui({
            progressBar.visibility = View.GONE
            createButton.isEnabled = true
            // After an update, AdultZoneActivity opens with a flag telling it the elf changed, and
            // this task is cleared as it is after a create.
            val intent = Intent(this, AdultZoneActivity::class.java)
            intent.putExtra(EXTRA_ELF_UPDATED, true)
            startActivity(intent)
            finishAffinity()
        }, AndroidSchedulers.mainThread())
    }
}
