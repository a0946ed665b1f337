package io.solbetor.elfmail.utils;

public final class StringUtil {

    private static final String[] SUFFIXES = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};

    private StringUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    /**
     * Writes a number as an English ordinal: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st and so on.
     */
    public static String ordinal(int number) {
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return number + "th";
            default:
                return number + SUFFIXES[Math.abs(number % 10)];
        }
    }
}
