package io.solbetor.common.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static precondition checking methods.
 */
public final class Preconditions {
  /** Utility class cannot be instantiated. */
  private Preconditions() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * Checks that an object is not null.
   * @param object to non null check.
   * @param errorMessage message used for the exception.
   * @param <T> type of the object on which the precondition check is received.
   * @return the object if it is not null.
   */
  public static <T> T checkNotNull(@Nullable T object, @NotNull String errorMessage) {
    if (object == null) {
      // The given name is used as a prefix, so "error" becomes "error must be not null.".
      final NullPointerException exception = new NullPointerException(errorMessage + " must be not null.");
      // The trace is trimmed before throwing so its top frame is the method that called this
      // check.
      cleanStackTrace(exception);
      throw exception;
    } else {
      return object;
    }
  }

  /**
   * Checks an argument passed to the calling method. It is valid if the provided {@code expression} is true.
   * @param expression to be evaluated.
   * @param errorMessage to be used if the expression is false.
   */
  public static void checkArgument(boolean expression, @Nullable Object errorMessage) {
    if (!expression) {
      // String.valueOf turns a null message into the text "null" instead of failing.
      final IllegalArgumentException exception = new IllegalArgumentException(String.valueOf(errorMessage));
      cleanStackTrace(exception);
      throw exception;
    }
  }

  /**
   * Checks that a CharSequence is not blank.
   * @param charSequence to non blank check.
   * @param errorMessage message used for the exception.
   * @param <T> type of the object on which the precondition check is received.
   * @return the object if it is not blank.
   */
  public static <T extends CharSequence> T nonBlank(@Nullable T charSequence, @NotNull String errorMessage) {
    // Null, empty and whitespace-only input all fail this check.
    if (Strings.isBlank(charSequence)) {
      final IllegalArgumentException exception =
          new IllegalArgumentException(errorMessage + " must not be blank.");
      cleanStackTrace(exception);
      throw exception;
    } else {
      return charSequence;
    }
  }

  /** Drops the topmost frame so the exception points at the caller of the check. */
  private static void cleanStackTrace(@NotNull Throwable throwable) {
    final StackTraceElement[] stackTrace = throwable.getStackTrace();
    // The new trace is one frame shorter and starts from the second frame; for example, 5 frames
    // become 4.
    final StackTraceElement[] cleanStackTrace = new StackTraceElement[stackTrace.length - 1];
    System.arraycopy(stackTrace, 1, cleanStackTrace, 0, cleanStackTrace.length);
    throwable.setStackTrace(cleanStackTrace);
  }
}
