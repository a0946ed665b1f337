/*
 * Contract between KidChatPresenter and the kid chat screen. Methods returning Observable are
 * inputs the presenter reads: the kid id, clicks, text changes, PIN entries and media ready to
 * upload. Methods returning Func1 are render functions. The presenter hands each one a filtered
 * result stream and collects the Subscription it returns.
 */
package io.solbetor.elfmail.chat.kid

import android.net.Uri

import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.FetchingError
import io.solbetor.common.rx.loaders.stateful.states.FetchingStart
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.Kid

import rx.Observable
import rx.Subscription
import rx.functions.Func1

interface KidChatView {
  fun onPinCodeEntered(): Observable<String>
  fun sendChatTextClicked(): Observable<Void>
  fun chatTextChanged(): Observable<CharSequence>
  fun showNoMessages(): Func1<Observable<List<ChatMessage>>, Subscription>
  fun enableSendButton(): Func1<Observable<CharSequence>, Subscription>
  fun showInvalidPinCode(): Func1<Observable<Boolean>, Subscription>
  fun goToAdultZone(): Func1<Observable<Boolean>, Subscription>
  fun showMessages(): Func1<Observable<List<ChatMessage>>, Subscription>
  fun sendMoreClicked(): Observable<Void>
  fun showLoading(): Func1<Observable<FetchingStart>, Subscription>
  fun showError(): Func1<Observable<FetchingError>, Subscription>
  fun showMessageSent(): Func1<Observable<FetchingComplete<*>>, Subscription>
  fun disableSendButton(): Func1<Observable<CharSequence>, Subscription>
  fun showSendMore(): Func1<Observable<String>, Subscription>
  fun showSendAudio(): Func1<Observable<String>, Subscription>
  fun showElf(): Func1<Observable<Kid>, Subscription>
  fun kidIdReceived(): Observable<String>
  fun sendAudioClicked(): Observable<Void>
  /**
   * Each Triple holds a bucket, a local Uri and a file name, and the presenter passes it unchanged
   * to uploadMedia.
   */
  fun uploadImage(): Observable<Triple<String, Uri, String>>
  fun uploadAudio(): Observable<Triple<String, Uri, String>>
  fun uploadingStarted(): Func1<Observable<FetchingStart>, Subscription>
}
