package io.solbetor.common.rx.tuples;

/**
 * Immutable pair of values to be passed along an {@link rx.Observable} stream.
 * @param <A> type of the first value.
 * @param <B> type of the second value.
 */
public class RxPair<A, B> {
  public final A first;
  public final B second;

  public RxPair(final A first, final B second) {
    this.first = first;
    this.second = second;
  }
}
