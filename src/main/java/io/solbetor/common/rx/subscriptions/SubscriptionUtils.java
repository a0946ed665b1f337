package io.solbetor.common.rx.subscriptions;

import org.jetbrains.annotations.Nullable;

import rx.Subscription;

/**
 * Utility functions dealing with {@link Subscription}s.
 */
public final class SubscriptionUtils {
  /** Utility class cannot be instantiated. */
  private SubscriptionUtils() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * Unsubscribes the provided {@code subscription}, if there is one still subscribed.
   * @param subscription to be unsubscribed; null is ignored.
   */
  public static void unsubscribe(@Nullable final Subscription subscription) {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }
}
