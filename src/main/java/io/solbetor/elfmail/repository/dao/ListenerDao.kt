package io.solbetor.elfmail.repository.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.solbetor.elfmail.repository.entity.Listener

@Dao
interface ListenerDao {

    /**
     * With Listener's id defaulting to 1, REPLACE overwrites one row, which getFirst then reads;
     * getFirst gives null while the table is empty.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(listener: Listener)

    @Query("SELECT * FROM listener LIMIT 1")
    fun getFirst(): Listener?

    @Query("DELETE FROM listener")
    fun deleteAllListeners()
}
