/*
 * Hosts the elf picker grid and the billing checkout that purchases go through. onCreate sets up
 * the toolbar, then the grid adapter, then the checkout, repository and presenter. The presenter
 * reads clicks from the two subjects. It sends purchase errors, completed elf numbers and
 * purchased-elf lists back through the RxUi renderers here, on the main thread. The adapter
 * decides for each tile whether a click opens naming or offers a purchase, using the purchased elf
 * numbers it last received.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.subscriptions.SubscriptionUtils
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.ApplicationElfMail
import io.solbetor.elfmail.R
import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.iap.BillingServiceImpl
import io.solbetor.elfmail.onboarding.nameyourelf.EXTRA_ELF_NUMBER
import io.solbetor.elfmail.onboarding.nameyourelf.EXTRA_IS_PURCHASED
import io.solbetor.elfmail.onboarding.nameyourelf.NameYourElfActivity
import io.solbetor.elfmail.repository.ElfRepositoryImpl
import io.solbetor.elfmail.repository.entity.PurchasedElf
import io.solbetor.elfmail.utils.AlerterUtil
import io.solbetor.elfmail.utils.ElfImageUtil

import kotlinx.android.synthetic.main.activity_choose_your_elf.*

import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Grid positions are 0-based, and the elf number is position + 1, so FIRST_POSITION is elf 1.
 */
private val FIRST_POSITION = 0

private val SECOND_POSITION = 1

private val THIRD_POSITION = 2

private val FOURTH_POSITION = 3

private val FIFTH_POSITION = 4

private val SIXTH_POSITION = 5

private val SEVENTH_POSITION = 6

private val EIGHT_POSITION = 7

/**
 * Alpha for locked tiles. It is stored as a Double and converted with toFloat() where it is used.
 */
private val LOCKED_ELF_ALPHA = 0.75

/**
 * Key read from this screen's launch intent and written under the same key into
 * NameYourElfActivity's intent.
 */
const val EXTRA_KID_ID = "kidId"

const val EXTRA_IS_FROM_LOGIN = "isFromLogin"

/**
 * Lists the eight elves. Elves 1 and 7 are free; the others open once bought. Choosing an elf
 * opens NameYourElfActivity, forwarding the kid id when this screen was opened to change a kid's
 * elf.
 */
class ChooseYourElfActivity : AppCompatActivity(), ChooseYourElfView {

    /**
     * Started in onCreate and stopped in onDestroy, as in SplashActivity. The purchase alert and
     * the billing service both use it.
     */
    lateinit var checkout: ActivityCheckout
    /**
     * Holds the presenter binding. It is created in bindView and unsubscribed in onDestroy.
     */
    private lateinit var subscriptions: CompositeSubscription
    private lateinit var presenter: ChooseYourElfPresenter
    /**
     * Created in initView. createPurchasedElfList replaces its purchasedElfNumbers and redraws it.
     */
    private lateinit var adapter: ChooseElfAdapter

    /**
     * Elf numbers (1-based) to buy, fed by ElfPurchaseAction.
     */
    val purchaseElfSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Emits one null for each choice to buy all elves; the presenter only uses the event itself.
     */
    val purchaseAllElvesSubject: PublishSubject<Void> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_your_elf)
        setupToolbar()
        initView()
        // Runs after initView, because createPurchasedElfList, which the presenter binds here,
        // writes to adapter.
        bindView()
    }

    override fun onDestroy() {
        checkout.stop()
        super.onDestroy()
        // Unsubscribing ends every presenter binding, so no renderer keeps running for this
        // destroyed activity.
        SubscriptionUtils.unsubscribe(subscriptions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The purchase flow gets its answer through the checkout.
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Up behaves like Back, returning to whichever screen started this one rather than to a fixed
     * parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Up only when another screen (the adult zone) lies below this one.
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTaskRoot)
    }

    private fun initView() {
        adapter = ChooseElfAdapter(this)
        // Two columns, so the eight elves fill four rows.
        elfRecyclerView.layoutManager = GridLayoutManager(this, 2)
        elfRecyclerView.adapter = adapter
    }

    private fun bindView() {
        subscriptions = CompositeSubscription()

        // The checkout is started before BillingServiceImpl is built on it, so purchases requested
        // through the presenter use a running checkout.
        checkout = Checkout.forActivity(this, ApplicationElfMail.getElfApplication(this).billing)
        checkout.start()

        val elfDatabase = ApplicationElfMail.getElfApplication(this).elfDatabase
        // Repository work runs on the io scheduler; the renderers below move results back to the
        // main thread.
        val elfRepository = ElfRepositoryImpl(elfDatabase, Schedulers.io())
        val billingService = BillingServiceImpl(checkout)

        presenter = ChooseYourElfPresenter(billingService, elfRepository)
        subscriptions.add(presenter.bind(this))
    }

    /**
     * Opens NameYourElfActivity for this elf (1 to 8). The kid id is passed on when present, so
     * naming updates that kid instead of creating one.
     */
    fun showNameElf(elfNumber: Int, isPurchased: Boolean) {
        val intent = Intent(this, NameYourElfActivity::class.java)
        intent.putExtra(EXTRA_ELF_NUMBER, elfNumber)
        intent.putExtra(EXTRA_IS_PURCHASED, isPurchased)
        // getIntent() is this activity's launch intent, not the local intent being built above.
        if (getIntent().hasExtra(EXTRA_KID_ID)) {
            intent.putExtra(EXTRA_KID_ID, getIntent().getStringExtra(EXTRA_KID_ID))
        }
        startActivity(intent)
    }

    /**
     * Logs and shows an error alert for each failed purchase. The presenter binds both the
     * single-elf flow and the all-elves flow to it.
     */
    override fun showPurchaseError(): Func1<Observable<FetchingError>, Subscription> {
        return RxUi.ui({
            Analytics.logEvent(this, "PURCHASE_ERROR")
            AlerterUtil.showError(this, R.string.choose_elf_purchase_error)
        }, AndroidSchedulers.mainThread())
    }

    /**
     * Receives the elf number taken from the purchase SKU and opens naming with isPurchased set to
     * true, so a new purchase goes straight to naming.
     */
    override fun showPurchaseComplete(): Func1<Observable<Int>, Subscription> {
        return RxUi.ui({ elfNumber: Int ->
            Analytics.logEvent(this, "PURCHASE_COMPLETE", "PURCHASE", elfNumber.toString())
            showNameElf(elfNumber, true)
        }, AndroidSchedulers.mainThread())
    }

    /**
     * Gets the full purchased list each time (the first load and after each purchase) and redraws
     * every tile, since any tile's lock state may have changed.
     */
    override fun createPurchasedElfList(): Func1<Observable<List<PurchasedElf>>, Subscription> {
        return RxUi.ui({ purchasedElves: List<PurchasedElf> ->
            adapter.purchasedElfNumbers = purchasedElves.map { it.elfNumber }
            adapter.notifyDataSetChanged()
        }, AndroidSchedulers.mainThread())
    }

    /**
     * asObservable hides the subject, so the presenter can only subscribe to it, not emit.
     */
    override fun purchaseElfClicked(): Observable<Int> = purchaseElfSubject.asObservable()

    override fun purchaseAllElvesClicked(): Observable<Void> = purchaseAllElvesSubject.asObservable()

    /**
     * The eight elves in a grid; list position n shows elf n + 1.
     */
    class ChooseElfAdapter(val activity: ChooseYourElfActivity) : RecyclerView.Adapter<ChooseElfAdapter.ElfViewHolder>() {

        // Elf numbers (1-based) bought so far. It is empty until the repository's first list
        // arrives, so until then only the free tiles open naming.
        var purchasedElfNumbers: List<Int> = emptyList()

        class ElfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val elfImageView: ImageView = itemView.findViewById(R.id.elfImageView)
            val lockedTextView: TextView = itemView.findViewById(R.id.lockedTextView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElfViewHolder {
            return ElfViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_elf, parent, false))
        }

        override fun onBindViewHolder(holder: ElfViewHolder, position: Int) {
            // The image is looked up by elf number, not by position.
            holder.elfImageView.setImageResource(ElfImageUtil.getElfPortraitImage(position + 1))
            if (isUnlocked(position)) {
                holder.elfImageView.alpha = 1f
                holder.lockedTextView.visibility = View.GONE
                // Both branches set alpha, label visibility and listener on every bind, because a
                // recycled holder may come from a tile with the other lock state.
                holder.itemView.setOnClickListener(ChooseElfClickListener(this, position))
            } else {
                // A locked elf is dimmed, labelled, and offers its purchase.
                holder.elfImageView.alpha = LOCKED_ELF_ALPHA.toFloat()
                holder.lockedTextView.visibility = View.VISIBLE
                // ElfPurchaseAction reads adapter and positionInList from this listener to emit
                // the elf number to buy.
                holder.itemView.setOnClickListener(ElfPurchaseClickListener(this, position))
            }
        }

        // EIGHT_POSITION is 7, so there are eight tiles.
        override fun getItemCount(): Int = EIGHT_POSITION + 1

        // For example, position 2 (elf 3) is unlocked only when 3 is in purchasedElfNumbers.
        // Positions 0 and 6 are always unlocked, and any position outside 0 to 7 is locked.
        private fun isUnlocked(position: Int): Boolean = when (position) {
            FIRST_POSITION, SEVENTH_POSITION -> true
            SECOND_POSITION, THIRD_POSITION, FOURTH_POSITION, FIFTH_POSITION, SIXTH_POSITION, EIGHT_POSITION ->
                purchasedElfNumbers.contains(position + 1)
            else -> false
        }
    }
}
