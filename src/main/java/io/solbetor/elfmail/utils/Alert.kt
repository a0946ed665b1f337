package io.solbetor.elfmail.utils

import rx.Observable

/**
 * Provide an alert considering success and dismiss
 */
interface Alert<out T> {
    /**
     * yes delivers a value of type T; no and dismiss carry no value.
     */
    val yes: Observable<@UnsafeVariance T>
    val no: Observable<Void>
    val dismiss: Observable<Void>
}
