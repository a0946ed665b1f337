// Stand-in for Alerter (com.tapadoo.alerter.Alerter), a banner library not served by any registry: shows
// its text, with the icon, background colour and an optional progress spinner, in a banner at the top of
// the activity's content; a new banner replaces the last one, hide() removes it, and a banner without
// progress goes away after a few seconds or on a tap.
package com.tapadoo.alerter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public final class Alerter {

    private static final long DURATION_MILLIS = 3000;

    private static WeakReference<View> shownBanner = new WeakReference<>(null);

    private final Activity activity;
    private int iconResource;
    private int backgroundColorResource;
    private boolean progress;
    private int progressColorResource;
    private Typeface typeface;
    private CharSequence text;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public static void hide() {
        remove(shownBanner.get());
    }

    public Alerter setIcon(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResource) {
        this.backgroundColorResource = colorResource;
        return this;
    }

    public Alerter enableProgress(boolean progress) {
        this.progress = progress;
        return this;
    }

    public Alerter setProgressColorRes(int colorResource) {
        this.progressColorResource = colorResource;
        return this;
    }

    public Alerter setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public void show() {
        hide();
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        banner.setElevation(padding);
        banner.setBackgroundColor(backgroundColorResource != 0
                ? ContextCompat.getColor(activity, backgroundColorResource) : Color.DKGRAY);

        if (progress) {
            ProgressBar progressBar = new ProgressBar(activity);
            progressBar.setIndeterminate(true);
            if (progressColorResource != 0) {
                progressBar.setIndeterminateTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(activity, progressColorResource)));
            }
            banner.addView(progressBar, new LinearLayout.LayoutParams(2 * padding, 2 * padding));
        } else if (iconResource != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconResource);
            banner.addView(icon, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        textView.setPadding(padding, 0, 0, 0);
        banner.addView(textView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added to the activity's content and shows or goes away at once, with no
        // slide animation, unlike the library, which slides it in from the top and out again.
        content.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        shownBanner = new WeakReference<>(banner);

        if (!progress) {
            banner.setOnClickListener(view -> remove(view));
            banner.postDelayed(() -> remove(banner), DURATION_MILLIS);
        }
    }

    private static void remove(View banner) {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
