/*
 * Drives the PIN choice screen through its validation states on one activity. Save starts
 * disabled. A mismatched confirmation, a three-digit PIN and an empty PIN each show their own
 * error and keep save disabled. Meanwhile no screen is started and the parent's stored PIN stays
 * empty. Last, a save the backend refuses after sign-out shows the generic error and leaves save
 * enabled for another try.
 */
package io.solbetor.elfmail.onboarding.choosepin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChoosePinTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.parentWithKids(1, null);
    }

    @Test
    public void emptyShortMismatchedAndUnsavedPinsAreRefused() {
        // Launched with the extras elfCreated and elfNumber 1, for the parent with one kid made in
        // setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePinActivity.class)
                .putExtra("elfCreated", true)
                .putExtra("elfNumber", 1);
        Activity choosePin = AppRunner.launch(intent);
        View save = choosePin.findViewById(R.id.saveButton);
        assertFalse(save.isEnabled());

        AppRunner.type(choosePin, R.id.pinEditText, TestApp.PIN);
        AppRunner.type(choosePin, R.id.confirmPinEditText, "1235");
        // The mismatch error is read from the confirmation field's layout, not from the PIN field.
        assertEquals(choosePin.getString(R.string.choose_pin_pins_not_matching), AppRunner.error(choosePin, R.id.confirmPinLayout));
        assertFalse(save.isEnabled());

        AppRunner.type(choosePin, R.id.confirmPinEditText, TestApp.PIN);
        // Matching confirmation enables save.
        assertTrue(save.isEnabled());

        // Shortening the PIN to three digits brings back an error and disables save, even though
        // the confirmation field still holds the old value.
        AppRunner.type(choosePin, R.id.pinEditText, "123");
        assertEquals(choosePin.getString(R.string.choose_pin_pin_invalid), AppRunner.error(choosePin, R.id.pinLayout));
        assertFalse(save.isEnabled());

        AppRunner.type(choosePin, R.id.pinEditText, "");
        assertEquals(choosePin.getString(R.string.choose_pin_pin_empty), AppRunner.error(choosePin, R.id.pinLayout));
        assertFalse(save.isEnabled());
        assertNull(AppRunner.nextStarted(choosePin));
        // The parent's pinCode is still the empty string, so no invalid state was saved.
        assertEquals("", TestApp.parent().get("pinCode"));

        // A save the backend refuses (no one signed in) reports the error and allows a retry.
        AppRunner.type(choosePin, R.id.pinEditText, TestApp.PIN);
        assertTrue(save.isEnabled());
        // Signing out is what makes the backend refuse the save.
        FirebaseAuth.getInstance().signOut();
        AppRunner.click(save);
        AppRunner.await(() -> AppRunner.shows(choosePin, choosePin.getString(R.string.generic_error)));
        // Save is enabled again after the failure, so the user can retry.
        assertTrue(save.isEnabled());
    }
}
