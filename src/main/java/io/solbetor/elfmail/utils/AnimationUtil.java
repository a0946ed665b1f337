/*
 * Slides a view sideways without end: its x translation runs from 0 to distance over 30 seconds,
 * then jumps back to 0 and repeats.
 */
package io.solbetor.elfmail.utils;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import io.solbetor.common.base.Preconditions;

public final class AnimationUtil {

    private static final int THIRTY_SECONDS = 30000;

    private AnimationUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    public static void animateFromRightToLeft(@NonNull final View view, int distance) {
        Preconditions.checkNotNull(view, "view");

        final ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(THIRTY_SECONDS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The value is a Float because the animator was built with ofFloat. For example, a
                // distance of -400 gives a translation of -200 at 15 seconds, since the default
                // easing is symmetric about the midpoint.
                view.setTranslationX((Float) valueAnimator.getAnimatedValue());
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
