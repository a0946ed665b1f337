package io.solbetor.elfmail.onboarding;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;
import io.solbetor.elfmail.onboarding.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void newUserLandsOnWelcome() {
        Activity screen = AppRunner.start();
        assertEquals(WelcomeActivity.class, screen.getClass());
    }

    @Test
    public void parentWithKidWithinTrialLandsOnKidZone() {
        TestApp.signUp("parent@example.com", "secret1");
        TestApp.createKid("Anna", "Jingle", 1);
        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void parentWithoutKidLandsOnChooseElf() {
        TestApp.signUp("parent@example.com", "secret1");
        assertEquals(ChooseYourElfActivity.class, AppRunner.start().getClass());
    }
}
