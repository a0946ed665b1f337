/*
 * Handles the answer to a locked tile's purchase offer, logging it first. A result of 0 requests
 * that tile's elf, for example position 3 emits elf 4. Any other value requests the all-elves
 * bundle.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf

import io.solbetor.elfmail.analytics.Analytics
import rx.functions.Action1

class ElfPurchaseAction constructor(
        private val owner: ElfPurchaseClickListener) : Action1<Int> {

    override fun call(result: Int) {
        if (result == 0) {
            Analytics.logEvent(owner.adapter.activity, "CLICKED", "PURCHASE", (owner.positionInList + 1).toString())
            owner.adapter.activity.purchaseElfSubject.onNext(owner.positionInList + 1)
        } else {
            Analytics.logEvent(owner.adapter.activity, "CLICKED", "PURCHASE", "PURCHASE_ALL")
            owner.adapter.activity.purchaseAllElvesSubject.onNext(null)
        }
    }
}
