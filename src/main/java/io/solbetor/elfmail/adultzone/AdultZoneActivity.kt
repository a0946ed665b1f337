/*
 * Binds the parents' screen to an AdultZonePresenter: the activity exposes events as Rx
 * observables (created, entered PINs, list loaded, ratings, deletions) and returns Func1 sinks,
 * built with ui, whose actions update the views. onCreate runs initView, which sets the
 * isPinCodeValid flag, before bindView reads it, and emits created last. That flag is the shared
 * state gating the list, the options menu and any choose-elf redirect; validPinCode opens it. Row
 * clicks reach the activity's public subjects and navigation through small listener objects, and
 * the onboarding tour is built from the laid-out rows when the presenter asks for it.
 */
package io.solbetor.elfmail.adultzone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.solbetor.common.android.KeyboardUtils
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.adultzone.settings.SettingsActivity
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.common.rx.ui.RxUi.ui
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.firestore.model.Parent
import io.solbetor.elfmail.firestore.repository.FirestoreRepositoryImpl
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity
import io.solbetor.elfmail.onboarding.chooseyourelf.EXTRA_KID_ID
import io.solbetor.elfmail.repository.ListenerRepositoryImpl
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.ElfImageUtil

import kotlinx.android.synthetic.main.activity_adult_zone.*

import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.OnViewInflateListener

import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription


/**
 * When true, initView puts the PIN gate in front of the list; when absent or false the screen
 * opens unlocked.
 */
const val FROM_KIDZONE = "EXTRA_FROM_KIDZONE"
/**
 * This and EXTRA_FROM_PIN_CODE are boolean extras whose only effect here is a success alert raised
 * in initView.
 */
const val EXTRA_ELF_UPDATED = "elfUpdated"
const val EXTRA_FROM_PIN_CODE = "EXTRA_FROM_PIN_CODE"
/**
 * File and key recording that the real-time card was dismissed; ChooseChildRealTimeAction writes
 * the same two strings as literals, so both places must change together.
 */
private const val PREF_NAME = "io.solbetor.elfmail.pincode.SharedPreferences"
private const val PREF_HAS_DELETED_REAL_TIME = "has_dismissed_real_time"
/**
 * Adapter view types; onCreateViewHolder builds a kid row for any type other than REAL_TIME_TYPE.
 */
private const val REAL_TIME_TYPE = 2
private const val KID_TYPE = 1

/**
 * The parents' screen: behind the PIN when opened from the kid zone, it lists the kids (chat,
 * rating, edit, delete) under a dismissable real-time card, and leads to adding a kid and to
 * settings. Up and Back go to the kid zone.
 */
class AdultZoneActivity : AppCompatActivity(), AdultZoneView {

    private lateinit var presenter: AdultZonePresenter
    /**
     * Holds the presenter binding and, when unlocked at start, the PIN chain from bindView;
     * onDestroy releases them together.
     */
    private lateinit var subscriptions: CompositeSubscription
    private val createdSubject: PublishSubject<Void> = PublishSubject.create()
    /**
     * Carries typed PINs from pinButton and, on an unlocked start, the parent's stored PIN; the
     * presenter reads it through validatePinCode.
     */
    private val pinCodeSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Fires after every kid list is posted to the RecyclerView; the presenter gets it through
     * recyclerViewLoaded, and bindView takes its first event.
     */
    private val recyclerViewLoadedSubject: PublishSubject<Void> = PublishSubject.create()
    /**
     * Public so the row listeners can push deletions and rating changes, which the presenter reads
     * through kidDeleteReceived and kidRatingReceived.
     */
    val deleteKidSubject: PublishSubject<Kid> = PublishSubject.create()
    val kidsRatingSubject: PublishSubject<Kid> = PublishSubject.create()
    /**
     * Nullable in type, but initView assigns it before any presenter callback can read it.
     */
    var adapter: ChooseChildAdapter? = null

    /**
     * False while the PIN gate is shown; the list, the menu and choose-elf wait for it.
     */
    private var isPinCodeValid = false
    /**
     * Set when the presenter asks for choose-elf while the gate is closed; validPinCode then makes
     * the redirect.
     */
    private var isChooseElfWaiting = false
    private var hasShownOnboarding = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adult_zone)
        setupToolbar()
        initView()
        bindView()
        // Emitted once the presenter listens, since a PublishSubject does not replay.
        createdSubject.onNext(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter binding and any unfinished PIN chain so they no longer touch this
        // activity's views.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    override fun onSupportNavigateUp(): Boolean {
        showKidZone()
        return true
    }

    override fun onBackPressed() {
        showKidZone()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarTitleTextView.setText(R.string.adult_zone_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun initView() {
        adapter = ChooseChildAdapter(this)
        adultZoneRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adultZoneRecyclerView.adapter = adapter

        kidZoneButton.setOnClickListener { showKidZone() }
        // Each tap sends the field's current text, empty included, for the presenter to check; the
        // field is cleared only on a wrong PIN.
        pinButton.setOnClickListener { pinCodeSubject.onNext(pinEditText.text.toString()) }

        // From the kid zone the PIN must be entered first; from the parent's own screens the list
        // shows at once.
        isPinCodeValid = !intent.getBooleanExtra(FROM_KIDZONE, false)
        // Exactly one of the PIN form and the list is visible; validPinCode flips both when the
        // PIN checks out.
        pinEntryLayout.visibility = if (isPinCodeValid) View.GONE else View.VISIBLE
        adultZoneRecyclerView.visibility = if (isPinCodeValid) View.VISIBLE else View.GONE

        if (intent.getBooleanExtra(EXTRA_ELF_UPDATED, false)) AlerterUtil.showSuccess(this, R.string.adult_zone_elf_updated)
        if (intent.getBooleanExtra(EXTRA_FROM_PIN_CODE, false)) AlerterUtil.showSuccess(this, R.string.adult_zone_pin_saved)
    }

    private fun bindView() {
        subscriptions = CompositeSubscription()
        val firestoreRepository = FirestoreRepositoryImpl(Schedulers.io())
        val preferenceRepository = PreferenceRepositoryImpl(this)
        val listenerRepository = ListenerRepositoryImpl(ApplicationElfMail.getElfApplication(this).listenerDatabase, Schedulers.io())

        presenter = AdultZonePresenter(firestoreRepository, preferenceRepository, listenerRepository)
        // On an unlocked start the chain below waits for the first list-loaded event, loads the
        // listener and then its parent, takes the first FetchingComplete, and sends that parent's
        // pinCode as if it had been typed.
        subscriptions.add(presenter.bind(this))
        // Without the gate no PIN is entered, yet the presenter shows the tour only after a valid
        // one: once the kids show, the parent's own PIN is passed on as entered.
        if (isPinCodeValid) subscriptions.add(recyclerViewLoadedSubject.first()
                .flatMap { listenerRepository.getListener() }
                .flatMap { firestoreRepository.getParentFromPath(it.parent) }
                .ofType(FetchingComplete::class.java).first()
                .subscribe { pinCodeSubject.onNext((it.content as Parent).pinCode) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adding a kid and settings (with its PIN change) stay behind the PIN gate.
        if (isPinCodeValid) menuInflater.inflate(R.menu.adult_zone_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_kid -> {
                Analytics.logEvent(this, "REDIRECT", "TO", "CHOOSE_ELF_ACTIVITY")
                // Unlike showChooseYourElf, this leaves the adult zone open beneath choose-elf.
                startActivity(Intent(this, ChooseYourElfActivity::class.java))
                true
            }
            R.id.action_settings -> {
                Analytics.logEvent(this, "REDIRECT", "TO", "SETTINGS_ACTIVITY")
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Finishing takes this screen off the back stack instead of leaving it under the kid zone.
     */
    private fun showKidZone() {
        Analytics.logEvent(this, "REDIRECT", "TO", "KID_ZONE_ACTIVITY")
        startActivity(Intent(this, KidZoneActivity::class.java))
        finish()
    }

    /**
     * Used for the presenter's choose-elf request; it finishes the adult zone, unlike the menu's
     * add-kid item.
     */
    private fun showChooseYourElf() {
        Analytics.logEvent(this, "REDIRECT", "TO", "CHOOSE_ELF_ACTIVITY")
        startActivity(Intent(this, ChooseYourElfActivity::class.java))
        finish()
    }

    /**
     * Opens choose-elf for this kid; the chosen elf and new names then update the kid.
     */
    fun showEditKid(kid: Kid) {
        Analytics.logEvent(this, "UPDATE_ELF")
        val intent = Intent(this, ChooseYourElfActivity::class.java)
        intent.putExtra(EXTRA_KID_ID, kid.kidID)
        startActivity(intent)
    }

    override fun created(): Observable<Void> = createdSubject.asObservable()

    /**
     * Each sink passes its Action1 to ui, which returns the Func1 the presenter applies to the
     * matching stream; the emitted value itself is unused here.
     */
    override fun loadingStarted(): Func1<Observable<FetchingStart?>, Subscription> {
        return ui(Action1 {
            progressBar.visibility = View.VISIBLE
        })
    }

    override fun loadingError(): Func1<Observable<FetchingError?>, Subscription> {
        return ui(Action1 {
            // Only the spinner and an alert change; the list keeps what it showed before.
            progressBar.visibility = View.GONE
            AlerterUtil.showError(this, R.string.generic_error)
        })
    }

    override fun loadingComplete(): Func1<Observable<FetchingComplete<*>?>, Subscription> {
        return ui(Action1 {
            progressBar.visibility = View.GONE
            // Redraws the kids already held; new lists arrive through showKids instead.
            adapter?.notifyDataSetChanged()
        })
    }

    override fun validatePinCode(): Observable<String> = pinCodeSubject.asObservable()

    override fun validPinCode(): Func1<Observable<Boolean?>, Subscription> {
        return ui(Action1 {
            Analytics.logEvent(this, "VALID_PINCODE")
            isPinCodeValid = true
            KeyboardUtils.tryToHideSoftKeyboard(this)
            pinEntryLayout.visibility = View.GONE
            adultZoneRecyclerView.visibility = View.VISIBLE
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, which now inflates the
            // menu.
            invalidateOptionsMenu()
            // A choose-elf request that came in while locked is carried out now.
            if (isChooseElfWaiting) showChooseYourElf()
        })
    }

    override fun invalidPinCode(): Func1<Observable<Boolean?>, Subscription> {
        return ui(Action1 {
            Analytics.logEvent(this, "INVALID_PINCODE")
            // Clearing the field lets the next attempt start empty; the gate stays closed.
            pinEditText.setText("")
            AlerterUtil.showError(this, R.string.pin_code_error)
        })
    }

    override fun showKids(): Func1<Observable<List<Kid>?>, Subscription> {
        return ui(Action1<List<Kid>?> { kids ->
            progressBar.visibility = View.GONE
            // A null list shows as empty, which also hides the real-time card, since the card
            // needs at least one kid.
            adapter?.kids = kids ?: emptyList()
            adapter?.notifyDataSetChanged()
            // post queues the loaded signal behind the current main-thread work, giving the list a
            // chance to lay out the new rows before the tour looks them up.
            adultZoneRecyclerView.post { recyclerViewLoadedSubject.onNext(null) }
        })
    }

    override fun showChooseElf(): Func1<Observable<List<Kid>?>, Subscription> {
        // The kid list in this stream is ignored; only the gate's state decides between
        // redirecting now and waiting.
        return ui(Action1 {
            progressBar.visibility = View.GONE
            if (isPinCodeValid) {
                showChooseYourElf()
            } else {
                isChooseElfWaiting = true
            }
        })
    }

    override fun showOnboarding(): Func1<Observable<Boolean?>, Subscription> {
        return ui(Action1 {
            // The presenter may emit again on later kid lists; the tour shows once per screen.
            if (!hasShownOnboarding) {
                hasShownOnboarding = true
                // Posted so the tour looks for rows after the current work on the list has run.
                adultZoneRecyclerView.post { showOnboardingTour() }
            }
        })
    }

    override fun kidRatingReceived(): Observable<Kid> = kidsRatingSubject.asObservable()

    override fun kidDeleteReceived(): Observable<Kid> = deleteKidSubject.asObservable()

    override fun recyclerViewLoaded(): Observable<Void> = recyclerViewLoadedSubject.asObservable()

    /**
     * The first set of onboarding views is for a list headed by the real-time card, the second
     * for a list of kids only.
     */
    private fun showOnboardingTour() {
        // Example: with the card and two kids, position 0 is the card and 1 the first kid; with
        // kids only, position 0 is the first kid. A row not laid out falls back to the
        // RecyclerView as focus.
        val hasRealTimeCard = adapter?.showsRealTimeCard() == true
        val layoutManager = adultZoneRecyclerView.layoutManager
        val realTimeCard = layoutManager?.findViewByPosition(0) ?: adultZoneRecyclerView
        val firstKidRow = layoutManager?.findViewByPosition(if (hasRealTimeCard) 1 else 0) ?: adultZoneRecyclerView
        // The add-kid item has a view only while the menu is inflated and the item sits on the
        // toolbar; otherwise the toolbar itself is focused.
        val addKidItem = findViewById<View>(R.id.action_add_kid) ?: toolbar

        val queue = FancyShowCaseQueue()
        if (hasRealTimeCard) {
            queue.add(onboardingView(WelcomeOnboarding1, firstKidRow))
            queue.add(onboardingView(RealTimeOnboarding, realTimeCard))
            queue.add(onboardingView(KidZoneOnboarding1, kidZoneButton))
            queue.add(onboardingView(AddNewKidOnboarding1, addKidItem))
        } else {
            queue.add(onboardingView(WelcomeOnboarding2, firstKidRow))
            queue.add(onboardingView(KidZoneOnboarding2, kidZoneButton))
            queue.add(onboardingView(AddNewKidOnboarding2, addKidItem))
        }
        queue.show()
    }

    /**
     * Every step inflates the same layout; the listener picks which of its arrows and texts show,
     * and focusView is the highlighted target.
     */
    private fun onboardingView(listener: OnViewInflateListener, focusView: View): FancyShowCaseView {
        return FancyShowCaseView.Builder(this)
                .customView(R.layout.view_adult_zone_onboarding, listener)
                .focusOn(focusView)
                .build()
    }

    /**
     * The kids, headed by the real-time card until the parent dismisses it.
     */
    class ChooseChildAdapter(val activity: AdultZoneActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Replaced as a whole by showKids, after which notifyDataSetChanged redraws; the item
         * count and positions derive from it and the card's state.
         */
        var kids: List<Kid> = emptyList()

        /**
         * Read on every call, because ChooseChildRealTimeAction only stores the dismissal and
         * redraws.
         */
        fun showsRealTimeCard(): Boolean = kids.isNotEmpty() && !activity
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREF_HAS_DELETED_REAL_TIME, false)

        /**
         * Example: three kids with the card give four items, without it three; no kids give zero,
         * since the card needs a kid.
         */
        override fun getItemCount(): Int = kids.size + if (showsRealTimeCard()) 1 else 0

        override fun getItemViewType(position: Int): Int =
                if (position == 0 && showsRealTimeCard()) REAL_TIME_TYPE else KID_TYPE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == REAL_TIME_TYPE) {
                RealTimeViewHolder(inflater.inflate(R.layout.list_item_real_time, parent, false), this)
            } else {
                KidViewHolder(inflater.inflate(R.layout.list_item_child, parent, false), this)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is KidViewHolder) {
                // Shifts past the card: with it showing, position 2 binds kids[1]. The card's
                // holder needs no binding.
                holder.bind(kids[if (showsRealTimeCard()) position - 1 else position])
            }
        }
    }

    class RealTimeViewHolder(itemView: View, adapter: ChooseChildAdapter) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.dismissRealTimeButton).setOnClickListener(ChooseClickListener(adapter))
        }
    }

    /**
     * A kid's row; the delete listener reads the kid bound last.
     */
    class KidViewHolder(itemView: View, val adapter: ChooseChildAdapter) : RecyclerView.ViewHolder(itemView) {

        /**
         * Assigned in bind; the edit listener, like the delete one, reads it at click time and so
         * follows the row when it is recycled for another kid.
         */
        lateinit var kid: Kid
        private val elfImageView: ImageView = itemView.findViewById(R.id.elfImageView)
        private val childNameTextView: TextView = itemView.findViewById(R.id.childNameTextView)
        private val elfNameTextView: TextView = itemView.findViewById(R.id.elfNameTextView)
        private val ratingImageView: ImageView = itemView.findViewById(R.id.ratingImageView)

        init {
            // These two listeners are made once per holder; the chat and rating ones in bind
            // capture a specific kid instead.
            itemView.findViewById<View>(R.id.deleteButton).setOnClickListener(ChooseChildDeleteDialogListener(this))
            itemView.findViewById<View>(R.id.editButton).setOnClickListener { adapter.activity.showEditKid(kid) }
        }

        fun bind(kid: Kid) {
            this.kid = kid
            childNameTextView.text = kid.name
            elfNameTextView.text = adapter.activity.getString(R.string.kid_zone_alert_elf_name, kid.elfName)
            // elfCode is parsed as a decimal Int, so a non-numeric code throws
            // NumberFormatException.
            elfImageView.setImageResource(ElfImageUtil.getElfPortraitImage(Integer.parseInt(kid.elfCode)))
            ratingImageView.setImageResource(ElfImageUtil.getElfRatingImage(kid.rating))
            // Rebuilt on every bind because they hold the kid they were made for.
            itemView.setOnClickListener(ChooseChildChatClickListener(adapter, kid))
            ratingImageView.setOnClickListener(ChooseChildRatingClickListener(adapter, kid))
        }
    }
}
