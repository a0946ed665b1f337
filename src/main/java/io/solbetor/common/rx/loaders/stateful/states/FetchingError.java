package io.solbetor.common.rx.loaders.stateful.states;

import io.solbetor.common.base.Preconditions;

import org.jetbrains.annotations.NotNull;

/**
 * State indication an error in data fetching.
 */
public final class FetchingError implements State {
  @NotNull private final Throwable mError;

  /**
   * Construct a new {@link FetchingError} state.
   * @param error indicating the type on unsuccessful data fetching.
   */
  public FetchingError(@NotNull final Throwable error) {
    // Null is rejected here, so getError never returns null.
    mError = Preconditions.checkNotNull(error, "error");
  }

  @NotNull public Throwable getError() {
    return mError;
  }
}
