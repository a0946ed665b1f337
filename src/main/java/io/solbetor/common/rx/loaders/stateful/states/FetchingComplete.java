package io.solbetor.common.rx.loaders.stateful.states;

import org.jetbrains.annotations.Nullable;

/**
 * State for successful data fetching.
 * @param <T> data fetching expects.
 */
public final class FetchingComplete<T> implements State {
  @Nullable private final T mContent;

  /**
   * Null content is accepted, for example a successful response without a body.
   */
  public FetchingComplete(@Nullable final T content) {
    mContent = content;
  }

  @Nullable public T getContent() {
    return mContent;
  }
}
