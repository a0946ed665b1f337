/*
 * Passes an Observable to a subscribing function, and builds such functions that switch delivery
 * to a chosen scheduler or the Android main thread before running an action.
 */
package io.solbetor.elfmail.common.rx.ui

import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

object RxUi {

    /**
     * Returns the Subscription that uiFunc produces, unchanged.
     */
    fun <T> bind(observable: Observable<T>, uiFunc: Func1<Observable<T>, Subscription>): Subscription {
        return uiFunc.call(observable)
    }
    fun <T> ui(uiAction: Action1<in T>, observeOnScheduler: Scheduler): Func1<Observable<T>, Subscription> {
        return Func1<Observable<T>, Subscription> { source -> source
            .observeOn(observeOnScheduler)
            .subscribe(uiAction) }
    }

    /**
     * Works like the overload above, with the main thread fixed as the scheduler.
     */
    fun <T> ui(uiAction: Action1<in T>): Func1<Observable<T>, Subscription> {
        return Func1<Observable<T>, Subscription> { source -> source
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uiAction) }
    }
}
