package io.solbetor.common.rx.filters;

import rx.functions.Func1;

/**
 * Filtering out only for null objects.
 */
public class FilterNotNull implements Func1<Object, Boolean> {
  @Override
  public Boolean call(Object input) {
    // Passes every non-null value, whatever its type or content.
    return input != null;
  }
}
