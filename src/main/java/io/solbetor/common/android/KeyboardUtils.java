package io.solbetor.common.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.jetbrains.annotations.NotNull;

/**
 * Static utility methods related to {@link android.view.inputmethod.InputMethodManager}.
 */
public final class KeyboardUtils {
  /** Utility class cannot be instantiated. */
  private KeyboardUtils() {
    throw new AssertionError("Instantiating utility class.");
  }

  /**
   * Shows the soft keyboard for the given {@link View}.
   * @param view that needs to have the soft keyboard shown.
   * @return If the request was sent to the {@link android.view.inputmethod.InputMethodManager}.
   */
  public static boolean showSoftKeyboard(@NotNull final View view) {
    // Focus is requested first so the show request targets a focused view. With SHOW_IMPLICIT the
    // input method may decline, and false is returned.
    view.requestFocus();
    final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // A missing input method service yields false rather than an exception.
    return inputMethodManager != null
        && inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * Try to hide the soft keyboard for the given {@link Activity}.
   * The current focus of the activity will be used to obtain the window token.
   * @param activity for which the user wants to try to hide the soft keyboard.
   */
  public static void tryToHideSoftKeyboard(@NotNull final Activity activity) {
    // With no focused view there is no window token to hide against, so nothing is done.
    if (activity.getCurrentFocus() == null) {
      return;
    }
    final InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager
          .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }
}
