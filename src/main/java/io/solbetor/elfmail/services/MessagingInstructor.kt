/*
 * Source of refreshed token strings that MessagingManager.bind pairs with a parent.
 */
package io.solbetor.elfmail.services

import rx.Observable

interface MessagingInstructor {

    fun onTokenRefreshed() : Observable<String>

}
