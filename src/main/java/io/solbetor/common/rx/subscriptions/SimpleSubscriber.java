package io.solbetor.common.rx.subscriptions;

import rx.Subscriber;

/**
 * {@link Subscriber} which does nothing; override only the callbacks needed.
 * @param <T> type of the data received.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {
  @Override
  public void onCompleted() {
  }

  @Override
  public void onError(Throwable e) {
  }

  @Override
  public void onNext(T t) {
  }
}
