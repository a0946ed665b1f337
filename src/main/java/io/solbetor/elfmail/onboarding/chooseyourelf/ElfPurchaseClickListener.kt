package io.solbetor.elfmail.onboarding.chooseyourelf

import android.view.View

import io.solbetor.elfmail.analytics.Analytics
import io.solbetor.elfmail.onboarding.chooseyourelf.alerts.PurchaseElfAlert
import io.solbetor.elfmail.utils.AlertDialogGenerator

/**
 * A locked elf's click: the purchase alert opens, and its answer (0 for this elf, 1 for all)
 * goes to ElfPurchaseAction.
 */
class ElfPurchaseClickListener constructor(
        val adapter: ChooseYourElfActivity.ChooseElfAdapter,
        val positionInList: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        Analytics.logEvent(adapter.activity, "UNLOCK_CLICKED", "CHOOSE_ELF", (positionInList + 1).toString())

        AlertDialogGenerator
                .show(adapter.activity, PurchaseElfAlert(adapter.activity, positionInList, adapter.activity.checkout))
                .map { it as Int }
                .subscribe(ElfPurchaseAction(this))
    }
}
