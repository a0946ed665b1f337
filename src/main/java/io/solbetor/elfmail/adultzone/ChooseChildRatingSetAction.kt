/*
 * Logs the received rating, casts it to Int (other types throw), stores it on the listener's kid
 * in place and emits that kid on kidsRatingSubject.
 */
package io.solbetor.elfmail.adultzone

import io.solbetor.elfmail.analytics.Analytics

import rx.functions.Action1

internal class ChooseChildRatingSetAction(private val listener: ChooseChildRatingClickListener) : Action1<Any> {

  override fun call(rating: Any) {
    Analytics.logEvent(listener.adapter.activity, "NAUGHTY_NICE_SET", "TO", rating.toString())
    val kid = listener.kid
    kid.rating = rating as Int
    listener.adapter.activity.kidsRatingSubject.onNext(listener.kid)
  }
}
