package io.solbetor.common.rx.validators;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Makes easier/possible specific e-mail validation with observables.
 */
public final class EmailValidator {
  private final static Pattern EMAIL_PATTERN = Pattern.compile(
      "^[\\p{L}\\p{N}!#$%&'*+/=?`{|}~^_-]+(?:\\.[\\p{L}\\p{N}!#$%&'*+/=?`{|}~^_-]+)*@"
          + "(?:[\\p{L}\\p{N}]+(?:-+[\\p{L}\\p{N}]+)*\\.)+[\\p{L}]{2,6}$");

  /** Utility class cannot be instantiated. */
  private EmailValidator() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * @param input email to be checked.
   * @return if the provided {@code input} {@link CharSequence} matches an e-mail pattern.
   */
  @NotNull public static Boolean emailMatches(@Nullable final CharSequence input) {
    // Null input yields false rather than an exception.
    return input != null ? EMAIL_PATTERN.matcher(input).matches() : false;
  }

  /**
   * @param input which will be fed into an {@link Observable} stream for checking its validity
   *                as a valid e-mail.
   * @return an {@link Observable} instance which contains the e-mail validity for the provided {@code input}.
   */
  @NotNull public static Observable<Boolean> getEmailValidity(@NotNull final CharSequence input) {
    // Emits exactly one validity value and then completes.
    return Observable.just(input).map(getEmailValidityFunc());
  }

  /** @return newly create e-mail validation mapping {@link Func1}. */
  @NotNull public static Func1<CharSequence, Boolean> getEmailValidityFunc() {
    // A new function instance is returned on every call.
    return new Func1<CharSequence, Boolean>() {
      @Override
      public Boolean call(CharSequence charSequence) {
        return emailMatches(charSequence);
      }
    };
  }
}
