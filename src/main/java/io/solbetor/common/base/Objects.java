package io.solbetor.common.base;

/**
 * Contains simple functions to ease the development with objects usage.
 */
public final class Objects {
  private Objects() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * Performs an unchecked cast of {@link Object} to {@link T}.
   *
   * @param object to be cast to {@link T}.
   * @param <T>    resulting object type.
   * @return cast object to {@link T}.
   */
  @SuppressWarnings("unchecked")
  public static <T> T uncheckedCast(Object object) {
    // No check happens here; a wrong T only fails later, where the caller uses the result as T.
    return (T) object;
  }
}
