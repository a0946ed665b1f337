package io.solbetor.elfmail.adultzone;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdultZoneOnboardingTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.parentWithKids(1, null);
    }

    /**
     * A new parent, without a PIN, goes from the kid zone to choosing one and on, past no gate, to the
     * adult zone; the tour shows then, and not again.
     */
    @Test
    public void tourShowsOnceForNewParent() {
        Activity kidZone = TestApp.loadedKidZone(AppRunner.start(), "Jingle");
        AppRunner.click(kidZone.findViewById(R.id.adultsZoneButton));
        Intent choosePin = AppRunner.expectStarted(kidZone, ChoosePinActivity.class);
        assertTrue(choosePin.getBooleanExtra("setUpPin", false));
        assertEquals(1, choosePin.getIntExtra("elfNumber", 0));
        AdultZoneScreens.destroyFinished(kidZone);
        Activity pinScreen = AppRunner.launch(choosePin);
        AppRunner.type(pinScreen, R.id.pinEditText, TestApp.PIN);
        AppRunner.type(pinScreen, R.id.confirmPinEditText, TestApp.PIN);
        AppRunner.click(pinScreen.findViewById(R.id.saveButton));
        Intent next = AppRunner.expectStarted(pinScreen, AdultZoneActivity.class);
        assertTrue(next.getBooleanExtra("EXTRA_FROM_PIN_CODE", false));

        AdultZoneActivity zone = (AdultZoneActivity) AppRunner.launch(next);
        String welcome = zone.getString(R.string.onboarding_adult_welcome);
        AppRunner.await(() -> AppRunner.shows(zone, welcome));

        // The tour would follow the valid PIN and the listed kids, which openUnlocked awaits.
        AdultZoneActivity again = AdultZoneScreens.openUnlocked();
        AppRunner.settle();
        AppRunner.settle();
        assertFalse(AppRunner.shows(again, welcome));
    }

    /** A parent who leaves the PIN gate without entering the PIN sees the tour on the next visit past it. */
    @Test
    public void tourWaitsForTheFirstVisitPastThePin() {
        TestApp.setPin(TestApp.PIN);
        AdultZoneActivity gate = AdultZoneScreens.openFromKidZone();
        gate.finish();
        AdultZoneScreens.destroyFinished(gate);

        AdultZoneActivity zone = AdultZoneScreens.openUnlocked();
        String welcome = zone.getString(R.string.onboarding_adult_welcome);
        AppRunner.await(() -> AppRunner.shows(zone, welcome));
    }
}
