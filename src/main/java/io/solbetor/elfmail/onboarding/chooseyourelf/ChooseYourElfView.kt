/*
 * Defines what ChooseYourElfActivity gives ChooseYourElfPresenter: two purchase click streams
 * going in, and renderers for purchase errors, completed elf numbers and the purchased-elf list
 * coming out.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf

import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.elfmail.repository.entity.PurchasedElf
import rx.Observable
import rx.Subscription
import rx.functions.Func1

// View
interface ChooseYourElfView {

    fun showPurchaseError(): Func1<Observable<FetchingError>, Subscription>

    fun showPurchaseComplete(): Func1<Observable<Int>, Subscription>

    fun createPurchasedElfList(): Func1<Observable<List<PurchasedElf>>, Subscription>

    fun purchaseElfClicked(): Observable<Int>

    fun purchaseAllElvesClicked(): Observable<Void>
}
