/*
 * Room interface for the elf table: Room supplies the implementing class, which runs the SQL given
 * in each annotation. Single-row lookups return one Elf, and counting returns the row total.
 */
package io.solbetor.elfmail.repository.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.solbetor.elfmail.repository.entity.Elf;

import java.util.List;

@Dao
public interface ElfDao {

    /**
     * REPLACE means inserting an Elf whose key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Elf elf);

    @Delete
    void delete(Elf... elves);

    @Update
    void update(Elf... elves);

    @Query("SELECT * FROM elf")
    List<Elf> getAll();

    @Query("SELECT * FROM elf LIMIT 1")
    Elf getFirst();

    @Query("DELETE FROM elf")
    void deleteAllElves();

    @Query("SELECT * FROM elf where elf_id is :id LIMIT 1")
    Elf findById(int id);

    @Query("SELECT COUNT(*) from elf")
    int countElves();
}
