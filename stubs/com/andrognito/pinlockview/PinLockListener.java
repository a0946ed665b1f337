// Stand-in for PinLockView (com.andrognito.pinlockview.PinLockListener), a PIN pad library not served by
// any registry: what PinLockView tells its listener as digits are entered and deleted.
package com.andrognito.pinlockview;

public interface PinLockListener {

    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
