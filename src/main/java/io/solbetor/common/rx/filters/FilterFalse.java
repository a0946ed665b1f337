package io.solbetor.common.rx.filters;

import rx.functions.Func1;

/**
 * Filtering out if not false.
 */
public class FilterFalse implements Func1<Boolean, Boolean> {
  @Override
  public Boolean call(Boolean input) {
    // Passes only false values, so the stream keeps its negative results.
    return !input;
  }
}
