/*
 * Implements ListenerRepository over ListenerDatabase, running each DAO call on iOScheduler only
 * when subscribed. Each write emits null once its DAO calls return.
 */
package io.solbetor.elfmail.repository

import io.solbetor.elfmail.repository.db.ListenerDatabase
import io.solbetor.elfmail.repository.entity.KidListener
import io.solbetor.elfmail.repository.entity.Listener
import rx.Observable
import rx.Scheduler

class ListenerRepositoryImpl(private val listenerDatabase: ListenerDatabase, private val iOScheduler: Scheduler) : ListenerRepository {

    override fun saveListeners(listener: Listener, kidListenerList: List<KidListener>) = Observable
            .create<Void> {
                // Kid listeners are cleared before the inserts so the saved list replaces the old
                // one; clearing them afterwards would wipe the new rows. The listener table is not
                // cleared here.
                listenerDatabase.kidListenerDao.deleteAllKidListeners()

                listenerDatabase.listenerDao.insert(listener)
                listenerDatabase.kidListenerDao.insertAll(*kidListenerList.toTypedArray())
                it.onNext(null)
            }.subscribeOn(iOScheduler)

    override fun getListener() = Observable
            .create<Listener> { it.onNext(listenerDatabase.listenerDao.getFirst()) }
            .filter { it != null }
            .subscribeOn(iOScheduler)

    override fun getKidListeners() = Observable
            .create<List<KidListener>> { it.onNext(listenerDatabase.kidListenerDao.getAll()) }
            .subscribeOn(iOScheduler)

    override fun getKidListener(id: String) = Observable
            .create<KidListener> { it.onNext(listenerDatabase.kidListenerDao.findById(id)) }
            .subscribeOn(iOScheduler)

    override fun deleteAllTables() = Observable
            .create<Void> {
                listenerDatabase.listenerDao.deleteAllListeners()
                listenerDatabase.kidListenerDao.deleteAllKidListeners()
                it.onNext(null)
            }.subscribeOn(iOScheduler)

}
