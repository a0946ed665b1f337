/*
 * Handles a click on an unlocked elf tile: it logs the 1-based elf number and opens naming as not
 * purchased, for example position 6 gives elf 7.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf

import android.view.View
import io.solbetor.elfmail.analytics.Analytics

class ChooseElfClickListener constructor(
        private val adapter: ChooseYourElfActivity.ChooseElfAdapter,
        private val positionInList: Int) : View.OnClickListener {

    override fun onClick(view: View) {

        Analytics.logEvent(adapter.activity, "CLICKED", "CHOOSE_ELF", (positionInList + 1).toString())

        adapter.activity.showNameElf(positionInList + 1, false)
    }
}
