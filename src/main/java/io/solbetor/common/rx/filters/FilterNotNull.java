package io.solbetor.common.rx.filters;

import rx.functions.Func1;

/**
 * Filtering out only for null objects.
 */
public class FilterNotNull<T> implements Func1<T, Boolean> {
  @Override
  public Boolean call(T input) {
    // Passes every non-null value, whatever its type or content.
    return input != null;
  }
}
