/*
 * Checks which screen the app's start lands on for each account state. The states are a new user,
 * a parent with a kid within or after the trial, a parent without kids, and a parent whose elves
 * are kept in a legacy local database. Each test begins from TestApp.reset and prepares accounts
 * and preferences before AppRunner.start, whose returned activity class is the routing result.
 * Side effects of starting are checked as well: the free voice count taken from remote config, the
 * messaging token saved on the parent, and legacy chats moved to the backend.
 */
package io.solbetor.elfmail.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;
import io.solbetor.elfmail.onboarding.login.LoginActivity;
import io.solbetor.elfmail.onboarding.signup.SignUpActivity;
import io.solbetor.elfmail.onboarding.welcome.WelcomeActivity;
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl;
import io.solbetor.elfmail.repository.entity.Elf;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void newUserLandsOnWelcomeAndFreeVoiceCountIsStored() {
        PreferenceRepositoryImpl preferences = new PreferenceRepositoryImpl(RuntimeEnvironment.getApplication());
        // Storing 0 first means the wait below can pass only if starting the app overwrites the
        // count.
        preferences.setFreeElfVoiceRemaining(0);
        Activity screen = AppRunner.start();
        assertEquals(WelcomeActivity.class, screen.getClass());
        // The remote config's count (the stand-in serves the app's default, 3) replaces the stored one.
        AppRunner.await(() -> preferences.numberOfIAPFreeElfVoicesStillRemaining().toBlocking().first() == 3L);
    }

    @Test
    public void parentWithKidAfterTheTrialWithNothingBoughtLandsOnChooseElf() {
        TestApp.parentWithKids(1, null);
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, eight days before now, which puts the trial
        // start past the end of the trial.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        new PreferenceRepositoryImpl(RuntimeEnvironment.getApplication()).updateTrialStarted(eightDaysAgo);
        // Billing is not supported here, so it answers unpaid.
        assertEquals(ChooseYourElfActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void welcomeButtonsOpenSignUpLogInAndHelp() {
        // Launched directly, so no account state is involved.
        Activity welcome = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeLayout).getVisibility());
        AppRunner.click(welcome.findViewById(R.id.signUpButton));
        AppRunner.expectStarted(welcome, SignUpActivity.class);
        AppRunner.click(welcome.findViewById(R.id.logInButton));
        AppRunner.expectStarted(welcome, LoginActivity.class);
        AppRunner.click(welcome.findViewById(R.id.needHelpButton));
        // The help button starts a VIEW intent whose data is the fb_page_id string.
        Intent help = AppRunner.nextStarted(welcome);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(welcome.getString(R.string.fb_page_id), help.getDataString());
    }

    @Test
    public void parentWithKidWithinTrialLandsOnKidZone() {
        // Without moving the trial start, the kid falls within the trial and the app opens the kid
        // zone.
        TestApp.parentWithKids(1, null);
        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void parentWithoutKidLandsOnChooseElfAndTokenReachesParent() {
        TestApp.signUp("parent@example.com", "secret1");
        assertEquals(ChooseYourElfActivity.class, AppRunner.start().getClass());
        // Reads the instance token directly; the wait below checks that the parent's fcmTokens
        // field contains it.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        AppRunner.await(() -> String.valueOf(TestApp.parent().get("fcmTokens")).contains(token));
    }

    @Test
    public void legacyDatabaseIsMovedToTheBackendAndEmptiedAndTheKidZoneLoads() throws Exception {
        TestApp.signUp("parent@example.com", "secret1");
        // Two elves are placed in the legacy local database only, so everything the backend holds
        // afterwards comes from migration.
        TestApp.legacyElves(new Elf("Jingle", "Anna", 1, 0), new Elf("Sparkle", "Ben", 7, 0));

        // The kid zone shows the first kid the backend lists.
        TestApp.loadedKidZone(AppRunner.start(), "Jingle", "Sparkle");
        // Compared as one string, so any change in what migration writes, or in its order, fails
        // here.
        assertEquals("{Anna=Jingle 1 [kid: Hi Jingle, parent: Hello Anna], Ben=Sparkle 7 [kid: Hi Sparkle, parent: Hello Ben]}",
                TestApp.migratedChats());
    }
}
