package io.solbetor.common.rx.filters;

import rx.functions.Func1;

/**
 * Filtering out all those that are not true.
 */
public class FilterTrue implements Func1<Boolean, Boolean> {
  @Override
  public Boolean call(Boolean input) {
    // Passes only true values, since the Boolean itself is the filter result.
    return input;
  }
}
