/*
 * Routes the splash presenter can take, each a function that subscribes a stream and returns the
 * subscription.
 */
package io.solbetor.elfmail.onboarding.splash

import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface SplashView {
    fun showWelcome() : Func1<Observable<Any>, Subscription>
    fun showKidZone() : Func1<Observable<Any>, Subscription>
    fun showChooseElf() : Func1<Observable<Any>, Subscription>
}
