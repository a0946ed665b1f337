/*
 * Room database with the listener and kidlistener tables at schema version 1. Room's generated
 * code implements its two abstract DAO properties.
 */
package io.solbetor.elfmail.repository.db

import androidx.room.Database
import androidx.room.RoomDatabase
import io.solbetor.elfmail.repository.dao.KidListenerDao
import io.solbetor.elfmail.repository.dao.ListenerDao
import io.solbetor.elfmail.repository.entity.KidListener
import io.solbetor.elfmail.repository.entity.Listener

@Database(entities = [Listener::class,KidListener::class], version = 1)
abstract class ListenerDatabase : RoomDatabase(){
        abstract val listenerDao: ListenerDao
        abstract val kidListenerDao: KidListenerDao
}
