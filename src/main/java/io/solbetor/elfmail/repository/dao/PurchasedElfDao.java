package io.solbetor.elfmail.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.solbetor.elfmail.repository.entity.PurchasedElf;

import java.util.List;

@Dao
public interface PurchasedElfDao {

    /**
     * The elf number is the key, so storing a number already bought replaces its row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PurchasedElf purchasedElf);

    @Query("SELECT * FROM purchased_elf")
    List<PurchasedElf> getAll();

    @Query("DELETE FROM purchased_elf")
    void deleteAllPurchases();
}
