/*
 * Declares the Room queries for the kidlistener table: insert-or-replace of several rows by id,
 * reading all rows or one row, counting rows and deleting every row.
 */
package io.solbetor.elfmail.repository.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.solbetor.elfmail.repository.entity.KidListener

@Dao
interface KidListenerDao {

    /**
     * A row whose id already exists is overwritten, so inserting the same kids again updates them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg kidListeners: KidListener)

    @Query("SELECT * FROM kidlistener")
    fun getAll(): List<KidListener>

    @Query("SELECT * FROM kidlistener where id is :id LIMIT 1")
    fun findById(id: String): KidListener

    @Query("SELECT * FROM kidlistener LIMIT 1")
    fun getFirst(): KidListener

    @Query("DELETE FROM kidlistener")
    fun deleteAllKidListeners()

    @Query("SELECT COUNT(*) from kidlistener")
    fun countKidListeners(): Int
}
