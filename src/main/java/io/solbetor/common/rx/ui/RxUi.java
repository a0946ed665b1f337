package io.solbetor.common.rx.ui;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Utility functions dealing with UI binding using {@link rx.Observable}.
 */
public final class RxUi {
  /** Utility class cannot be instantiated. */
  private RxUi() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * Receives a binder for the provided {@link Observable} and applies it to that stream.
   * @param observable which will be bound.
   * @param binder which will bind the provided {@link Observable}.
   * @param <T> type of the data emitted by the observable.
   * @return the bound {@link Subscription}.
   */
  public static <T> Subscription bind(
      @NotNull final Observable<T> observable,
      @NotNull final Func1<Observable<T>, Subscription> binder) {
    // Whatever subscribing the binder does happens here, and its Subscription is returned for
    // later unsubscribing.
    return binder.call(observable);
  }

  /**
   * @param uiAction {@link Action1} which will be ran on the provided {@code observeOnScheduler}.
   * @param observeOnScheduler on which the {@code uiAction} will run.
   * @param <T> type of the data receiving by the {@code uiAction}.
   * @return the created {@link Func1} which when applied into an {@link Observable} will run
   * the {@code uiAction} on the provided {@code observeOnScheduler}.
   */
  public static <T> Func1<Observable<T>, Subscription> ui(
      @NotNull final Action1<? super T> uiAction,
      @NotNull final Scheduler observeOnScheduler) {
    // Each use of the returned function subscribes anew, so applying it twice runs uiAction twice
    // per item.
    return new Func1<Observable<T>, Subscription>() {
      @Override
      public Subscription call(Observable<T> tObservable) {
        // Only delivery to uiAction moves to observeOnScheduler; upstream work keeps whatever
        // scheduler it already has.
        return tObservable.observeOn(observeOnScheduler).subscribe(uiAction);
      }
    };
  }
}
