package io.solbetor.common.rx.filters;

import java.util.List;

import rx.functions.Func1;

/**
 * Filtering out null or non empty lists.
 */
public class FilterEmptyList<T> implements Func1<List<T>, Boolean> {
  @Override
  public Boolean call(List<T> input) {
    // Only a non-null list with no elements passes; null is dropped.
    return input != null && input.isEmpty();
  }
}
