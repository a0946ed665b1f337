// Stand-in for PinLockView (com.andrognito.pinlockview.PinLockView), a PIN pad library not served by any
// registry: a pad of digit buttons 0-9 and Delete, usable from XML, that tells its PinLockListener of
// each change and gives it the PIN once PIN_LENGTH digits are entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;

public class PinLockView extends LinearLayout {

    /**
     * The PIN length is fixed at 4 in this stub, and any length given in XML is ignored; the
     * library reads it from its attributes, with 4 as the default.
     */
    private static final int PIN_LENGTH = 4;
    private static final String DELETE = "Delete";
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};

    private final StringBuilder pin = new StringBuilder();
    private PinLockListener pinLockListener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildPad();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(PIN_LENGTH);
        indicatorDots.updateDots(pin.length());
    }

    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }

    private void buildPad() {
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                if (key.isEmpty()) {
                    row.addView(new Space(getContext()), params);
                    continue;
                }
                Button button = new Button(getContext());
                button.setText(key);
                button.setOnClickListener(view -> onKey(key));
                row.addView(button, params);
            }
            addView(row, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            if (pin.length() == 0) {
                return;
            }
            pin.setLength(pin.length() - 1);
            updateDots();
            if (pinLockListener == null) {
                return;
            }
            if (pin.length() == 0) {
                pinLockListener.onEmpty();
            } else {
                pinLockListener.onPinChange(pin.length(), pin.toString());
            }
            return;
        }
        if (pin.length() == PIN_LENGTH) {
            return;
        }
        pin.append(key);
        updateDots();
        if (pinLockListener != null) {
            pinLockListener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == PIN_LENGTH) {
                pinLockListener.onComplete(pin.toString());
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
    }
}
