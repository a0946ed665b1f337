package io.solbetor.common.rx.filters;

import java.util.List;

import rx.functions.Func1;

/**
 * Filtering out null or empty lists.
 */
public class FilterNotEmptyList<T> implements Func1<List<T>, Boolean> {
  @Override
  public Boolean call(List<T> input) {
    // Passes lists holding at least one element; null and empty lists are dropped.
    return input != null && !input.isEmpty();
  }
}
