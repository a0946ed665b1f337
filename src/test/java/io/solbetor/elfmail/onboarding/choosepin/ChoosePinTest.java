package io.solbetor.elfmail.onboarding.choosepin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        TestApp.signUp("parent@example.com", "secret1");
        TestApp.createKid("Anna", "Jingle", 1);
    }

    @Test
    public void emptyShortMismatchedAndUnsavedPinsAreRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePinActivity.class)
                .putExtra("elfCreated", true)
                .putExtra("elfNumber", 1);
        Activity choosePin = AppRunner.launch(intent);
        EditText pin = choosePin.findViewById(R.id.pinEditText);
        EditText confirm = choosePin.findViewById(R.id.confirmPinEditText);
        TextInputLayout pinLayout = choosePin.findViewById(R.id.pinLayout);
        TextInputLayout confirmLayout = choosePin.findViewById(R.id.confirmPinLayout);
        View save = choosePin.findViewById(R.id.saveButton);
        assertFalse(save.isEnabled());

        pin.setText("1234");
        confirm.setText("1235");
        AppRunner.settle();
        assertEquals(choosePin.getString(R.string.choose_pin_pins_not_matching), String.valueOf(confirmLayout.getError()));
        assertFalse(save.isEnabled());

        confirm.setText("1234");
        AppRunner.settle();
        assertTrue(save.isEnabled());

        pin.setText("123");
        AppRunner.settle();
        assertEquals(choosePin.getString(R.string.choose_pin_pin_invalid), String.valueOf(pinLayout.getError()));
        assertFalse(save.isEnabled());

        pin.setText("");
        AppRunner.settle();
        assertEquals(choosePin.getString(R.string.choose_pin_pin_empty), String.valueOf(pinLayout.getError()));
        assertFalse(save.isEnabled());
        assertNull(AppRunner.nextStarted(choosePin));
        assertEquals("", TestApp.parent().get("pinCode"));

        // A save the backend refuses (no one signed in) reports the error and allows a retry.
        pin.setText("1234");
        AppRunner.settle();
        assertTrue(save.isEnabled());
        List<String> banners = AppRunner.recordBanners(choosePin);
        FirebaseAuth.getInstance().signOut();
        AppRunner.click(save);
        AppRunner.await(() -> banners.contains(choosePin.getString(R.string.generic_error)));
        assertTrue(save.isEnabled());
    }
}
