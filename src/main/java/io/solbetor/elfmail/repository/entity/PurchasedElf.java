/*
 * Records one purchased elf per row, keyed by its elf number. The key is not generated, so the
 * caller supplies the number, and a second insert of the same number conflicts with the first.
 */
package io.solbetor.elfmail.repository.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "purchased_elf")
public class PurchasedElf {

    @PrimaryKey
    @ColumnInfo(name = "elf_number")
    private int mElfNumber;

    public PurchasedElf(int elfNumber) {
        mElfNumber = elfNumber;
    }

    public int getElfNumber() {
        return mElfNumber;
    }

    public void setElfNumber(int elfNumber) {
        mElfNumber = elfNumber;
    }
}
