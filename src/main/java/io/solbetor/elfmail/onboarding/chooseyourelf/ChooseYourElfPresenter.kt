/*
 * Turns elf purchase clicks into billing purchases, records each completed one in the elf
 * repository, then reloads the purchased list so the view can redraw. There are two parallel
 * chains. The single-elf chain maps the elf number to a SKU and back. The bundle chain records
 * elves 2, 3, 4, 5, 6 and 8 at once. Each purchase result stream is shared, so its error and
 * completion branches use one purchase. flatMap lets later clicks run alongside earlier purchases
 * instead of cancelling them.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf

import io.solbetor.common.rx.filters.FilterNotNull
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.ui.RxUi
import io.solbetor.elfmail.iap.BillingService
import io.solbetor.elfmail.repository.ElfRepository
import org.solovyev.android.checkout.Purchase
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * These are the elf numbers that can be bought; getSkuString has no SKU for 1 or 7.
 */
private val ELF_TWO = 2

private val ELF_THREE = 3

private val ELF_FOUR = 4

private val ELF_FIVE = 5

private val ELF_SIX = 6

private val ELF_EIGHT = 8

class ChooseYourElfPresenter constructor(
        private val billingService: BillingService,
        private val repository: ElfRepository) {

    fun bind(view: ChooseYourElfView): Subscription {
        val subscriptions = CompositeSubscription()

        // First load of the list. The two reload chains below bind to the same renderer, and each
        // replaces the whole list.
        subscriptions.add(RxUi.bind(repository.getAllPurchasedElves(), view.createPurchasedElfList()))

        val purchaseElfFetchingResult = view.purchaseElfClicked()
                .flatMap {
                    // An elf number other than 2 to 6 or 8 throws AssertionError inside flatMap,
                    // which ends the click chain with an error.
                    billingService.loadMakePurchase(getSkuString(it))
                }
                .share()

        subscriptions.add(RxUi.bind(purchaseElfFetchingResult
                .ofType(FetchingError::class.java),
                view.showPurchaseError()))

        // Only completions whose content is a Purchase pass. The elf number comes from its SKU,
        // e.g. "io.solbetor.elfmail.unlockelffour" gives 4.
        val purchaseComplete = purchaseElfFetchingResult
                .ofType(FetchingComplete::class.java)
                .map { it.content as? Purchase }
                .filter(FilterNotNull())
                .map { getPurchasedElfNumber(it) }.share()

        // Both showPurchaseComplete and the repository write subscribe to purchaseComplete, which
        // is why it is shared.
        subscriptions.add(RxUi.bind(purchaseComplete, view.showPurchaseComplete()))

        // Saves the one bought elf. The list is reloaded only after this emits, so the redraw
        // includes the new elf.
        val createPurchasedElfComplete = purchaseComplete.flatMap {
            repository.createPurchasedElf(it)
        }

        val loadAllPurchasedElvesAfterAnotherPurchase = createPurchasedElfComplete
                .flatMap {
                    repository.getAllPurchasedElves()
                }
        subscriptions.add(RxUi.bind(loadAllPurchasedElvesAfterAnotherPurchase, view.createPurchasedElfList()))

        val purchaseAllElvesFetchingResult = view.purchaseAllElvesClicked()
                .flatMap {
                    // getPurchasedElfNumber does not map this bundle SKU, so this chain handles
                    // its own completion instead of using purchaseComplete.
                    billingService.loadMakePurchase("io.solbetor.elfmail.unlockallelves")
                }
                .share()

        subscriptions.add(RxUi.bind(purchaseAllElvesFetchingResult
                .ofType(FetchingError::class.java),
                view.showPurchaseError()))

        // Any FetchingComplete counts here, whatever its content, unlike the single-elf chain,
        // which needs a Purchase.
        val createPurchasedElfCompleteForAllElves = purchaseAllElvesFetchingResult
                .ofType(FetchingComplete::class.java).flatMap {

            repository.createPurchasedElf(ELF_TWO, ELF_THREE, ELF_FOUR, ELF_FIVE, ELF_SIX, ELF_EIGHT)

        }

        val loadAllPurchasedElvesAfterAllPurchased = createPurchasedElfCompleteForAllElves
                .flatMap {
                    repository.getAllPurchasedElves()
                }

        subscriptions.add(RxUi.bind(loadAllPurchasedElvesAfterAllPurchased, view.createPurchasedElfList()))

        return subscriptions
    }

    /**
     * For example, 4 gives "io.solbetor.elfmail.unlockelffour", and 1 or 7 throws.
     */
    private fun getSkuString(elfNumber: Int): String {
        when (elfNumber) {
            ELF_TWO -> return "io.solbetor.elfmail.unlockelftwo"
            ELF_THREE -> return "io.solbetor.elfmail.unlockelfthree"
            ELF_FOUR -> return "io.solbetor.elfmail.unlockelffour"
            ELF_FIVE -> return "io.solbetor.elfmail.unlockelffive"
            ELF_SIX -> return "io.solbetor.elfmail.unlockelfsix"
            ELF_EIGHT -> return "io.solbetor.elfmail.unlockelfeight"
        }
        throw AssertionError("Invalid Argument. Elf number should be 2,3,4,5,6 or 8")
    }

    /**
     * The inverse of getSkuString: a null purchase or an unknown SKU throws.
     */
    private fun getPurchasedElfNumber(purchase: Purchase?): Int {
        when (purchase?.sku) {
            "io.solbetor.elfmail.unlockelftwo" -> return ELF_TWO
            "io.solbetor.elfmail.unlockelfthree" -> return ELF_THREE
            "io.solbetor.elfmail.unlockelffour" -> return ELF_FOUR
            "io.solbetor.elfmail.unlockelffive" -> return ELF_FIVE
            "io.solbetor.elfmail.unlockelfsix" -> return ELF_SIX
            "io.solbetor.elfmail.unlockelfeight" -> return ELF_EIGHT
        }
        throw AssertionError("Invalid Argument. Must be a valid sku string")
    }

}
