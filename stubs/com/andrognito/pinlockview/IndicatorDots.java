// Stand-in for PinLockView (com.andrognito.pinlockview.IndicatorDots), a PIN pad library not served by
// any registry: a row of dots usable from XML, one per PIN digit, filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    private static final int DOT_COLOR = Color.rgb(0x75, 0x75, 0x75);

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    void setPinLength(int pinLength) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(new View(getContext()), params);
        }
        updateDots(0);
    }

    void updateDots(int filled) {
        int stroke = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(stroke, DOT_COLOR);
            dot.setColor(i < filled ? DOT_COLOR : Color.TRANSPARENT);
            getChildAt(i).setBackground(dot);
        }
    }
}
