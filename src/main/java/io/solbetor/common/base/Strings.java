package io.solbetor.common.base;

import org.jetbrains.annotations.Nullable;

/**
 * Static utility functions related to strings.
 */
public final class Strings {
  /** Utility class cannot be instantiated. */
  private Strings() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * A single character, so the default ellipsis uses only one char of the max length.
   */
  private static final char[] ELLIPSIS_NORMAL = {'\u2026'}; // "..."
  private static final String ELLIPSIS_STRING = new String(ELLIPSIS_NORMAL);

  /**
   * Add uppercase to each word starting character of the specified {@link String }.
   *
   * @param phrase The sentence that should be capitalized.
   * @return The capitalize sentence or the original sentence if it was null or full of white spaces.
   */
  @Nullable
  public static String capitalize(@Nullable final String phrase) {
    // Null and whitespace-only input come back unchanged.
    if (isBlank(phrase)) {
      return phrase;
    }
    final char[] arr = phrase.toCharArray();
    // Starts true so the first non-whitespace character is capitalized, even after leading spaces.
    boolean capitalizeNext = true;
    for (int i = 0, max = arr.length; i < max; i++) {
      final char current = arr[i];
      if (Character.isWhitespace(current)) {
        capitalizeNext = true;
      } else if (capitalizeNext) {
        // Only the first letter of each word changes and the rest keep their case, so "hELLO
        // world" becomes "HELLO World".
        arr[i] = Character.toTitleCase(current);
        capitalizeNext = false;
      }
    }
    return new String(arr);
  }

  /**
   * Truncates a string and adds ellipsis if needed.
   * @param input String to truncate.
   * @param max Maximum length of string.
   * @return The string which has been trimmed to fit the given maximum and has ellipsis added,
   * otherwise it is unchanged.
   */
  @Nullable
  public static String ellipsize(@Nullable final String input, final int max) {
    return ellipsize(input, max, ELLIPSIS_STRING);
  }

  /**
   * Truncates a string with given ellipsis if needed.
   * @param input String to truncate.
   * @param max Maximum length of string.
   * @param ellipsis Ellipsis to append to shortened strings.
   * @return The string which has been trimmed to fit the given maximum and has ellipsis added,
   * otherwise it is unchanged.
   */
  @Nullable
  public static String ellipsize(@Nullable final String input, final int max, final String ellipsis) {
    if (input == null || input.length() <= max) {
      return input;
    } else {
      // The ellipsis counts toward max. For example, "abcdef" with max 4 and "…" gives "abc…",
      // which is four chars.
      return input.substring(0, max - ellipsis.length()) + ellipsis;
    }
  }

  /**
   * Returns {@code true} if {@code input} is {@code null} or if it consists of white spaces.
   * @param chars input character sequence.
   * @return if the character sequence is not usable.
   */
  public static boolean isBlank(@Nullable final CharSequence chars) {
    // Converts to a String to reuse the character scan below.
    return chars == null || isBlank(chars.toString());
  }

  /**
   * Returns {@code true} if {@code input} is {@code null} or if it consists of white spaces.
   * @param input the string.
   * @return if the character sequence is not usable.
   */
  public static boolean isBlank(final String input) {
    if (input == null) {
      return true;
    } else {
      boolean result = true;
      // Any non-whitespace character makes the result false; an empty string stays true.
      for (int i = 0, max = input.length(); i < max; i++) {
        if (!Character.isWhitespace(input.charAt(i))) {
          result = false;
        }
      }
      return result;
    }
  }

  /**
   * Returns {@code true} if {@code input} is {@code null} or an empty string.
   * @param input the string.
   * @return if the character sequence is not usable.
   */
  public static boolean isEmpty(@Nullable final CharSequence input) {
    return input == null || input.length() == 0;
  }

  /**
   * Testing content equality between two character sequences.
   *
   * @param s1 the first character sequence.
   * @param s2 the second character sequence.
   * @return {@code true} if the content of both character sequences is equal.
   */
  public static boolean equals(@Nullable final CharSequence s1, @Nullable final CharSequence s2) {
    // The same reference, including both being null, counts as equal.
    if (s1 == s2) {
      return true;
    } else if (s1 == null || s2 == null) {
      return false;
    }
    final int length = s1.length();
    if (length != s2.length()) {
      return false;
    } else if (s1 instanceof String && s2 instanceof String) {
      // s1 and s2 are both Strings
      return s1.equals(s2);
    } else {
      // Compares char by char, so a String and a StringBuilder holding the same text are equal.
      for (int i = 0; i < length; i++) {
        if (s1.charAt(i) != s2.charAt(i)) {
          return false;
        }
      }
      return true;
    }
  }
}
