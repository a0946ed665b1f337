/*
 * Shows a child's assigned elf, its naughty-or-nice rating and an advent entry point, and acts as
 * the KidZoneView that KidZonePresenter drives. User actions reach the presenter as streams: taps
 * on the elf image, the messages button and the change-kid menu item are pushed into
 * PublishSubjects, while the adult-zone and advent buttons are exposed through RxView clicks. The
 * presenter answers by applying the Func1 renderers built with ui(...), which update views or
 * start another activity. bindView creates the subscriptions that onDestroy releases, together
 * with the countdown timer.
 */
package io.solbetor.elfmail.kidzone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.jakewharton.rxbinding.view.RxView

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.adultzone.AdultZoneActivity
import io.solbetor.elfmail.adultzone.FROM_KIDZONE
import io.solbetor.elfmail.advent.AdventActivity
import io.solbetor.elfmail.advent.DATE_FORMAT
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.chat.kid.KidChatActivity
import io.solbetor.elfmail.common.rx.ui.RxUi.ui
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity
import io.solbetor.elfmail.onboarding.choosepin.EXTRA_ELF_NUMBER
import io.solbetor.elfmail.onboarding.choosepin.EXTRA_SET_UP_PIN
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.AnimationUtil
import io.solbetor.elfmail.utils.ElfImageUtil
import io.solbetor.elfmail.utils.StringUtil
import io.solbetor.elfmail.views.alerts.KidsZoneAlert

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_kid_zone.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Rating scale 1 to 5, matched against Kid.rating by getRatingString and also fed to the rating
 * bar.
 */
private const val TERRIBLE = 1

private const val BAD = 2

private const val OK = 3

private const val GOOD = 4

private const val AMAZING = 5

/**
 * Intent extra key written by getIntent and read back by kidIdReceived.
 */
private const val EXTRA_KID_ID = "kidId"

class KidZoneActivity : AppCompatActivity(), KidZoneView {

    private lateinit var presenter: KidZonePresenter
    /**
     * Holds the subscription returned by presenter.bind; it is created in bindView and
     * unsubscribed in onDestroy.
     */
    private lateinit var subscriptions: CompositeSubscription
    /**
     * Fed by two views, the elf image and the messages button, so the presenter sees both taps as
     * one stream.
     */
    private val messagesClickedSubject: PublishSubject<Void> = PublishSubject.create()
    private val changeKidZoneSubject: PublishSubject<Void> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kid_zone)
        setupToolbar()
        initView()
        bindView()

        // The offset passed is minus twice the screen width, so a 1080 px wide display gives
        // -2160.
        val ivSleigh = findViewById<ImageView>(R.id.sleighImageView)
        val display: Display = windowManager.defaultDisplay
        AnimationUtil.animateFromRightToLeft(ivSleigh, -display.width * 2)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the presenter from calling renderers on a destroyed activity.
        SubscriptionUtils.unsubscribe(subscriptions)
        countdownView.cancelTimer()
    }

    private fun setupToolbar() {
        // The built-in title is hidden because showElf writes the elf name into
        // toolbarTitleTextView.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun initView() {
        // Void subjects carry no value, so null is emitted as the event.
        elfImageView.setOnClickListener { messagesClickedSubject.onNext(null) }
        viewMessagesButton.setOnClickListener { messagesClickedSubject.onNext(null) }
        initAdventButton()
    }

    private fun initAdventButton() {
        // The advent button is shown from December 1st of the current year on
        val adventThreshold = DateTimeFormat.forPattern(DATE_FORMAT)
            .parseDateTime("01-12-${currentYear()}")
        // The date string is "01-12-" plus the current year, so on 5 December the button shows
        // with the ordinal of 5. In January the threshold moves to the new year's date, which is
        // still ahead, and the layout's own visibility is kept.
        if (adventThreshold.isBeforeNow) {
            advent_button.visibility = View.VISIBLE
            advent_button_day_title.text = StringUtil.ordinal(DateTime.now().dayOfMonth)
        }
    }

    private fun currentYear() = Calendar.getInstance().get(Calendar.YEAR).toString()

    private fun bindView() {
        subscriptions = CompositeSubscription()
        // Firestore work is given a new-thread scheduler, while the listener repository uses the
        // io scheduler with the application's listener database.
        val firestore = FirestoreRepositoryImpl(Schedulers.newThread())
        val listenerRepository = ListenerRepositoryImpl(ApplicationElfMail.getElfApplication(this).listenerDatabase, Schedulers.io())

        presenter = KidZonePresenter(firestore, listenerRepository)
        subscriptions.add(presenter.bind(this))
    }

    @StringRes
    private fun getRatingString(rating: Int): Int {
        // Any value outside 1 to 5, such as 0, throws, which aborts showElf for that kid.
        return when (rating) {
            TERRIBLE -> R.string.terrible
            BAD -> R.string.bad
            OK -> R.string.ok
            GOOD -> R.string.good
            AMAZING -> R.string.amazing
            else -> throw AssertionError("Invalid rating. Rating value must be between 1-5")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.kid_zone_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_change_kid_zone -> {
                // The event is logged before the presenter is told, so it is logged even if the
                // presenter ignores the click.
                Analytics.logEvent(this, "CHANGE_KID")
                changeKidZoneSubject.onNext(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A missing extra yields a single null rather than an empty stream, so the presenter still
     * receives one emission.
     */
    override fun kidIdReceived(): Observable<String?> =
        if (intent.hasExtra(EXTRA_KID_ID)) Observable
            .just(intent.getStringExtra(EXTRA_KID_ID)) else Observable.just(null)

    override fun loadingStarted(): Func1<Observable<FetchingStart>, Subscription> {
        // ui turns the action into the Func1 that the presenter applies to its stream, and the
        // resulting Subscription is returned.
        return ui(Action1 {
            progressBar.visibility = View.VISIBLE
        })
    }

    override fun loadingError(): Func1<Observable<FetchingError>, Subscription> {
        return ui(Action1 {
            progressBar.visibility = View.GONE
            AlerterUtil.showError(this, R.string.generic_error)
        })
    }

    override fun showElf(): Func1<Observable<Kid>, Subscription> {
        return ui(Action1<Kid> {
            progressBar.visibility = View.GONE
            toolbarTitleTextView.text = getString(R.string.kid_zone_title_elf_name, it.elfName)
            elfImageView.setImageResource(
                ElfImageUtil.getElfPortraitImage(Integer.parseInt(it.elfCode)))
            letterImageView.visibility = View.VISIBLE
            naughtyNiceImageView.setImageResource(ElfImageUtil.getElfRatingImage(it.rating))
            naughtyNiceTextView.setText(getRatingString(it.rating))
            ratingBar.rating = it.rating.toFloat()
        })
    }

    /**
     * Taps arriving while the subscriber cannot accept them are dropped instead of being buffered.
     */
    override fun messagesClicked(): Observable<Void> = messagesClickedSubject
        .onBackpressureDrop().asObservable()

    override fun showChat(): Func1<Observable<String>, Subscription> {
        return ui(Action1<String> {
            Analytics.logEvent(this, "REDIRECT", "TO", "CHAT_ACTIVITY")
            startActivity(KidChatActivity.IntentBuilder(this)
                .addKidId(it)
                .build())
            // Finishing removes the kid zone from the back stack, so pressing back from the chat
            // does not return here.
            finish()
        })
    }

    override fun changeKidZoneClicked(): Observable<Void> = changeKidZoneSubject
        .asObservable()

    override fun showAllElves(): Func1<Observable<List<Kid>>, Subscription> {
        return ui(Action1<List<Kid>> {
            progressBar.visibility = View.GONE
            AlertDialogGenerator
                .show(this, KidsZoneAlert(this, it))
                .subscribe { kidId ->
                    startActivity(getIntent(this, kidId as String))
                    finish()
                }
        })
    }

    override fun adultZoneClicked(): Observable<Void> {
        // Each tap on the adults zone button emits one event for as long as the presenter stays
        // subscribed.
        return RxView.clicks(findViewById(R.id.adultsZoneButton))
    }

    override fun adventZoneClicked(): Observable<Void> {
        return RxView.clicks(findViewById(R.id.advent_button))
    }

    override fun showChoosePinCode(): Func1<Observable<Int?>, Subscription> {
        return ui(Action1<Int?> {
            progressBar.visibility = View.GONE
            val intent = Intent(this, ChoosePinActivity::class.java)
            intent.putExtra(EXTRA_SET_UP_PIN, true)
            // The nullable elf number is passed on as received, alongside the flag asking
            // ChoosePinActivity to set up a PIN.
            intent.putExtra(EXTRA_ELF_NUMBER, it)
            startActivity(intent)
            finish()
        })
    }

    override fun showAdultZone(): Func1<Observable<String>, Subscription> {
        return ui(Action1<String> {
            progressBar.visibility = View.GONE
            Analytics.logEvent(this, "REDIRECT", "TO", "ADULT_ZONE_ACTIVITY")
            val intent = Intent(this, AdultZoneActivity::class.java)
            // Marks the adult zone as opened from here.
            intent.putExtra(FROM_KIDZONE, true)
            startActivity(intent)
            finish()
        })
    }

    override fun showAdventZone(): Func1<Observable<Void>, Subscription> {
        // Unlike the other redirects, this one neither finishes the activity nor touches the
        // progress bar, so back returns to the kid zone.
        return ui(Action1<Void> {
            Analytics.logEvent(this, "REDIRECT", "TO", Analytics.VALUE_ADVENT_ZONE)
            val intent = Intent(this, AdventActivity::class.java)
            startActivity(intent)
        })
    }

    companion object {
        /**
         * Builds the intent used to open the kid zone for a given kid, including the restart from
         * showAllElves.
         */
        fun getIntent(context: Context, kidId: String): Intent {
            val intent = Intent(context, KidZoneActivity::class.java)
            intent.putExtra(EXTRA_KID_ID, kidId)
            return intent
        }
    }
}
