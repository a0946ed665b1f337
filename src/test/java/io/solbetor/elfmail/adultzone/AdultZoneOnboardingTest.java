package io.solbetor.elfmail.adultzone;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity;

import static io.solbetor.elfmail.adultzone.AdultZoneScreens.PIN;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdultZoneOnboardingTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
        TestApp.createKid("Anna", "Jingle", 1);
    }

    /** A new parent first comes from choosing the PIN, past no gate; the tour shows then, and not again. */
    @Test
    public void tourShowsOnceForNewParent() {
        Activity kidZone = AppRunner.start();
        AppRunner.click(kidZone.findViewById(R.id.adultsZoneButton));
        Intent choosePin = AppRunner.nextStarted(kidZone);
        assertEquals(ChoosePinActivity.class.getName(), choosePin.getComponent().getClassName());
        AdultZoneScreens.destroyFinished(kidZone);
        Activity pinScreen = AppRunner.launch(choosePin);
        ((EditText) pinScreen.findViewById(R.id.pinEditText)).setText(PIN);
        ((EditText) pinScreen.findViewById(R.id.confirmPinEditText)).setText(PIN);
        AppRunner.settle();
        AppRunner.click(pinScreen.findViewById(R.id.saveButton));
        Intent next = AppRunner.nextStarted(pinScreen);
        assertEquals(AdultZoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_FROM_PIN_CODE", false));

        AdultZoneActivity zone = (AdultZoneActivity) AppRunner.launch(next);
        String welcome = zone.getString(R.string.onboarding_adult_welcome);
        AppRunner.await(() -> shows(zone, welcome));

        AdultZoneActivity again = AdultZoneScreens.openUnlocked();
        AppRunner.settle();
        AppRunner.settle();
        assertFalse(shows(again, welcome));
    }
}
