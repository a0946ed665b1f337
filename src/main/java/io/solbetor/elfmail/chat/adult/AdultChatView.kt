/*
 * Declares how an adult chat screen and whatever drives it talk to each other, through two kinds
 * of member. Methods that return an Observable expose the screen's input: the received kid id,
 * typed text, clicks, delete requests and image or audio upload requests. Methods that return a
 * Func1 take a stream of data or loading states and return the Subscription created by binding it
 * to the screen. The caller passes a stream in and keeps the returned Subscription so it can
 * unsubscribe later.
 */
package io.solbetor.elfmail.chat.adult

import android.net.Uri
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid
import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface AdultChatView {
    fun kidIdReceived(): Observable<String>
    fun showElf(): Func1<Observable<Kid>, Subscription>

    fun showLoading(): Func1<Observable<FetchingStart>, Subscription>
    fun showError(): Func1<Observable<FetchingError>, Subscription>
    fun showComplete(): Func1<Observable<FetchingComplete<*>>, Subscription>
    fun showMessages(): Func1<Observable<List<ChatMessage>>, Subscription>
    fun showNoMessages(): Func1<Observable<List<ChatMessage>>, Subscription>

    fun onDeleteMessageClicked(): Observable<ChatMessage>


    fun chatTextChanged(): Observable<CharSequence>
    fun sendChatTextClicked(): Observable<Void>
    fun enableSendButton(): Func1<Observable<CharSequence>, Subscription>
    fun disableSendButton(): Func1<Observable<CharSequence>, Subscription>
    fun sendMoreClicked(): Observable<Void>
    fun sendAudioClicked(): Observable<Void>
    fun showSendMore(): Func1<Observable<String>, Subscription>
    fun showSendAudio(): Func1<Observable<String>, Subscription>
    fun uploadingStarted(): Func1<Observable<FetchingStart>, Subscription>
    fun showMessageSent(): Func1<Observable<FetchingComplete<*>>, Subscription>
    fun uploadImage(): Observable<Triple<String, Uri, String>>
    fun uploadAudio(): Observable<Triple<String, Uri, String>>

}
