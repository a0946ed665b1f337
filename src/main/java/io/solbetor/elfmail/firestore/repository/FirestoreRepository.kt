/*
 * Declares the app's cloud data operations as rx Observables, most of them emitting State values
 * (start, complete or error) instead of raw results. getFirstKidProfilePath and getListenersPair
 * differ: they fetch nothing and instead derive typed values from a FetchingComplete that was
 * already emitted.
 */
package io.solbetor.elfmail.firestore.repository

import android.net.Uri
import io.solbetor.common.rx.loaders.stateful.states.FetchingComplete
import io.solbetor.common.rx.loaders.stateful.states.State
import io.solbetor.elfmail.firestore.model.ChatMessage
import io.solbetor.elfmail.firestore.model.DBMigrateRequest
import io.solbetor.elfmail.firestore.model.Kid
import io.solbetor.elfmail.repository.entity.KidListener
import io.solbetor.elfmail.repository.entity.Listener
import rx.Observable

interface FirestoreRepository {
    fun createElf(elfName: String, kidName: String, elfNumber: Int): Observable<State>
    fun getKids(parentPath: String): Observable<State>
    fun updateKid(updatedKid: Kid): Observable<State>
    fun getKidProfileFromPath(profilePath: String): Observable<State>
    fun getParentFromPath(parentPath: String): Observable<State>
    fun uploadMedia(triple: Triple<String, Uri, String>): Observable<State>
    fun saveChatMessage(chatMessage: ChatMessage, messagesPath: String): Observable<State>
    /**
     * Returns the profile path of one kid taken from the FetchingComplete's content, or null when
     * there is none; getListenersPair splits the same content into a Listener and one KidListener
     * per kid.
     */
    fun getFirstKidProfilePath(fetchingComplete: FetchingComplete<*>): Observable<String?>
    fun getListenersPair(fetchingComplete: FetchingComplete<*>): Observable<Pair<Listener, List<KidListener>>>
    fun getChatMessages(messagesPath: String): Observable<State>
    fun deleteChatMessage(chatMessageId: String, kidId: String): Observable<State>
    fun deleteKid(deletedKid: Kid): Observable<State>
    fun setPinCode(pinCode: String): Observable<State>
    fun updateParentFCMToken(parentPath: String, fcmToken: String): Observable<State>
    fun firebaseInstanceId(): Observable<State>
    fun migrateDBToFirestore(dbMigrateRequest: DBMigrateRequest): Observable<State>
    fun loadFetchListeners(): Observable<State>
}
