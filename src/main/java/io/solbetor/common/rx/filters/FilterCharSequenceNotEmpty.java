/*
 * Predicate that yields true only for non-blank character sequences by negating Strings.isBlank.
 */
package io.solbetor.common.rx.filters;

import io.solbetor.common.base.Strings;

import org.jetbrains.annotations.Nullable;

import rx.functions.Func1;

/**
 * Filtering out the blank character sequences.
 */
public class FilterCharSequenceNotEmpty implements Func1<CharSequence, Boolean> {
  @Override
  public Boolean call(@Nullable CharSequence input) {
    // Null input gives false here, while " a " gives true.
    return !Strings.isBlank(input);
  }
}
