/*
 * Defines the elf table: each row has a generated id, the elf's and the child's names, an elf
 * number, a drawable portrait id and a rating. New elves start at rating 5. Equality and hashing
 * cover all six columns, the id included.
 */
package io.solbetor.elfmail.repository.entity;

import androidx.annotation.DrawableRes;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "elf")
public class Elf {

    /**
     * With autoGenerate, an id left at 0 on insert is replaced by one SQLite assigns; setElfId
     * lets the stored id be copied back onto the object.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "elf_id")
    private int mElfId;

    @ColumnInfo(name = "elf_name")
    private String mElfName;

    @ColumnInfo(name = "kid_name")
    private String mKidName;

    @ColumnInfo(name = "elf_number")
    private int mElfNumber;

    /**
     * Holds a drawable resource id, such as the ids ElfImageUtil.getElfPortraitImage returns,
     * rather than image data.
     */
    @DrawableRes
    @ColumnInfo(name = "elf_portrait")
    private int mElfPortrait;

    @ColumnInfo(name = "rating")
    private int mRating;

    public Elf(String elfName, String kidName,
               int elfNumber, @DrawableRes int elfPortrait) {
        mElfName = elfName;
        mKidName = kidName;
        mElfNumber = elfNumber;
        mElfPortrait = elfPortrait;
        // Rating 5 is the highest value ElfImageUtil.getElfRatingImage accepts, so a new elf maps
        // to the amazing drawable.
        mRating = 5;
    }

    public int getElfId() {
        return mElfId;
    }

    public void setElfId(int elfId) {
        mElfId = elfId;
    }

    public String getElfName() {
        return mElfName;
    }

    public void setElfName(String elfName) {
        mElfName = elfName;
    }

    public String getKidName() {
        return mKidName;
    }

    public void setKidName(String kidName) {
        mKidName = kidName;
    }

    public int getElfNumber() {
        return mElfNumber;
    }

    public void setElfNumber(int elfNumber) {
        mElfNumber = elfNumber;
    }

    @DrawableRes
    public int getElfPortrait() {
        return mElfPortrait;
    }

    public void setElfPortrait(@DrawableRes int elfPortrait) {
        mElfPortrait = elfPortrait;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Elf elf = (Elf) o;

        // Because the id is compared, an unsaved elf with id 0 is not equal to the same elf read
        // back after insert with its assigned id.
        if (mElfId != elf.mElfId) {
            return false;
        }
        if (mElfNumber != elf.mElfNumber) {
            return false;
        }
        if (mElfPortrait != elf.mElfPortrait) {
            return false;
        }
        if (mRating != elf.mRating) {
            return false;
        }
        if (mElfName != null ? !mElfName.equals(elf.mElfName) : elf.mElfName != null) {
            return false;
        }
        return mKidName != null ? mKidName.equals(elf.mKidName) : elf.mKidName == null;

    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals compares, so equal elves always hash alike.
        int result = mElfId;
        result = 31 * result + (mElfName != null ? mElfName.hashCode() : 0);
        result = 31 * result + (mKidName != null ? mKidName.hashCode() : 0);
        result = 31 * result + mElfNumber;
        result = 31 * result + mElfPortrait;
        result = 31 * result + mRating;
        return result;
    }
}
