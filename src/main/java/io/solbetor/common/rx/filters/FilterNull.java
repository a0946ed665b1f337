package io.solbetor.common.rx.filters;

import rx.functions.Func1;

/**
 * Filtering out non null objects.
 */
public class FilterNull implements Func1<Object, Boolean> {
  @Override
  public Boolean call(Object input) {
    // Passes only null values; every other object is dropped.
    return input == null;
  }
}
