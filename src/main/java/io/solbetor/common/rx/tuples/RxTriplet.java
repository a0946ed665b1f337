package io.solbetor.common.rx.tuples;

/**
 * Immutable triplet of values to be passed along an {@link rx.Observable} stream.
 * @param <A> type of the first value.
 * @param <B> type of the second value.
 * @param <C> type of the third value.
 */
public class RxTriplet<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public RxTriplet(final A first, final B second, final C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
