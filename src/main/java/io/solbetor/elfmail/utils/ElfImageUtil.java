/*
 * Maps numbers to drawable resources: a rating from 1 to 5 to its rating image, and an elf number
 * from 1 to 8 to that elf's portrait. Any value outside those ranges throws AssertionError, so
 * callers must check the range before calling.
 */
package io.solbetor.elfmail.utils;

import androidx.annotation.DrawableRes;

import io.solbetor.elfmail.R;

public final class ElfImageUtil {

    private static final int ELF_ONE = 1;
    private static final int ELF_TWO = 2;
    private static final int ELF_THREE = 3;
    private static final int ELF_FOUR = 4;
    private static final int ELF_FIVE = 5;
    private static final int ELF_SIX = 6;
    private static final int ELF_SEVEN = 7;
    private static final int ELF_EIGHT = 8;

    private static final int AMAZING = 5;
    private static final int GOOD = 4;
    private static final int OK = 3;
    private static final int BAD = 2;
    private static final int TERRIBLE = 1;

    private ElfImageUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    /**
     * Ratings rise from TERRIBLE at 1 to AMAZING at 5. The rating of 5 that each new Elf starts
     * with returns the amazing drawable, and 0 or 6 throws.
     */
    @DrawableRes
    public static int getElfRatingImage(int rating) {
        switch (rating) {

            case TERRIBLE:
                return R.drawable.terrible;

            case BAD:
                return R.drawable.bad;

            case OK:
                return R.drawable.ok;

            case GOOD:
                return R.drawable.good;

            case AMAZING:
                return R.drawable.amazing;

            default:
                throw new AssertionError("Invalid rating. Rating value must be between 1-5");
        }
    }

    /**
     * Elf number n returns the drawable named elfn_portrait; for example, 3 gives elf3_portrait.
     */
    @DrawableRes
    public static int getElfPortraitImage(int elfNumber) {
        switch (elfNumber) {

            case ELF_ONE:
                return R.drawable.elf1_portrait;

            case ELF_TWO:
                return R.drawable.elf2_portrait;

            case ELF_THREE:
                return R.drawable.elf3_portrait;

            case ELF_FOUR:
                return R.drawable.elf4_portrait;

            case ELF_FIVE:
                return R.drawable.elf5_portrait;

            case ELF_SIX:
                return R.drawable.elf6_portrait;

            case ELF_SEVEN:
                return R.drawable.elf7_portrait;

            case ELF_EIGHT:
                return R.drawable.elf8_portrait;

            default:
                throw new AssertionError("Invalid elf number. Number value must be between 1-8");
        }
    }
}
