/*
 * Predicate that yields true only for blank character sequences, as an Rx Func1.
 */
package io.solbetor.common.rx.filters;

import io.solbetor.common.base.Strings;

import org.jetbrains.annotations.Nullable;

import rx.functions.Func1;

/**
 * Filtering out the not blank character sequences.
 */
public class FilterCharSequenceEmpty implements Func1<CharSequence, Boolean> {
  @Override
  public Boolean call(@Nullable CharSequence input) {
    // Null, "" and "  " all count as blank here and give true.
    return Strings.isBlank(input);
  }
}
