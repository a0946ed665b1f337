package io.solbetor.common.rx.schedulers;

import rx.Observable;

/**
 * Defines a scheduler that can be applied on an {@link rx.Observable} stream.
 */
public interface ComposedScheduler {
  /**
   * Defines an {@link Observable} transformer to be applied with a
   * the schedulers define in this {@link ComposedScheduler} implementation.
   */
  <T> Observable.Transformer<T, T> apply();
}
