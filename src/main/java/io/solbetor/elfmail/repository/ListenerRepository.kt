/*
 * Declares storage for one Listener and its list of KidListener records as RxJava streams, with a
 * combined save, reads of all records or one by id, and a full wipe.
 */
package io.solbetor.elfmail.repository

import io.solbetor.elfmail.repository.entity.KidListener
import io.solbetor.elfmail.repository.entity.Listener
import rx.Observable

interface ListenerRepository {

    fun saveListeners(listener: Listener, kidListenerList: List<KidListener>): Observable<Void>

    fun getListener(): Observable<Listener>

    fun getKidListeners(): Observable<List<KidListener>>

    fun getKidListener(id: String): Observable<KidListener>

    fun deleteAllTables(): Observable<Void>
}
