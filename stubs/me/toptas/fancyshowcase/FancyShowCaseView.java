// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase.FancyShowCaseView), a tour-overlay library not
// served by any registry: show() inflates the custom layout in a dimmed full-screen overlay over the
// activity's content, leaving the focused view undimmed, and calls the OnViewInflateListener with it;
// a tap on the overlay removes it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView {

    private static final int DIM_COLOR = Color.argb(0xCC, 0, 0, 0);

    private final Activity activity;
    private final int layoutResource;
    private final OnViewInflateListener onViewInflateListener;
    private final View focusView;
    private Runnable onDismissed;

    private FancyShowCaseView(Builder builder) {
        activity = builder.activity;
        layoutResource = builder.layoutResource;
        onViewInflateListener = builder.onViewInflateListener;
        focusView = builder.focusView;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Overlay overlay = new Overlay(activity, focusView);
        overlay.setElevation(32 * activity.getResources().getDisplayMetrics().density);
        overlay.setClickable(true);
        overlay.setOnClickListener(view -> dismiss(overlay));
        if (layoutResource != 0) {
            View view = LayoutInflater.from(activity).inflate(layoutResource, overlay, false);
            overlay.addView(view);
            if (onViewInflateListener != null) {
                onViewInflateListener.onViewInflated(view);
            }
        }
        // The overlay appears at once, with no reveal animation, unlike the library, which
        // animates the overlay in by default.
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    private void dismiss(View overlay) {
        if (!(overlay.getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    public static class Builder {

        private final Activity activity;
        private int layoutResource;
        private OnViewInflateListener onViewInflateListener;
        private View focusView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder customView(int layoutResource, OnViewInflateListener onViewInflateListener) {
            this.layoutResource = layoutResource;
            this.onViewInflateListener = onViewInflateListener;
            return this;
        }

        public Builder focusOn(View focusView) {
            this.focusView = focusView;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }

    /** Dims everything under it but the focused view, then draws the custom layout on top. */
    private static final class Overlay extends FrameLayout {

        private final View focusView;
        private final Paint paint = new Paint();
        private final Path path = new Path();
        private final int[] overlayLocation = new int[2];
        private final int[] focusLocation = new int[2];

        Overlay(Context context, View focusView) {
            super(context);
            this.focusView = focusView;
            paint.setColor(DIM_COLOR);
            path.setFillType(Path.FillType.EVEN_ODD);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (focusView != null && focusView.isShown()) {
                getLocationInWindow(overlayLocation);
                focusView.getLocationInWindow(focusLocation);
                float left = focusLocation[0] - overlayLocation[0];
                float top = focusLocation[1] - overlayLocation[1];
                // The undimmed hole is a rectangle matching the focused view's bounds, unlike the
                // library, whose default focus shape is a circle around the view.
                path.addRect(left, top, left + focusView.getWidth(), top + focusView.getHeight(),
                        Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
