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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.ApplicationElfMail;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.chat.ChatSteps;
import io.solbetor.elfmail.firestore.model.ChatMessage;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;
import io.solbetor.elfmail.onboarding.login.LoginActivity;
import io.solbetor.elfmail.onboarding.signup.SignUpActivity;
import io.solbetor.elfmail.onboarding.welcome.WelcomeActivity;
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl;
import io.solbetor.elfmail.repository.db.ElfDatabase;
import io.solbetor.elfmail.repository.entity.Content;
import io.solbetor.elfmail.repository.entity.Elf;
import io.solbetor.elfmail.repository.entity.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void newUserLandsOnWelcomeAndFreeVoiceCountIsStored() {
        PreferenceRepositoryImpl preferences = new PreferenceRepositoryImpl(RuntimeEnvironment.getApplication());
        preferences.setFreeElfVoiceRemaining(0);
        Activity screen = AppRunner.start();
        assertEquals(WelcomeActivity.class, screen.getClass());
        // The remote config's count (the stand-in serves the app's default, 3) replaces the stored one.
        AppRunner.await(() -> preferences.numberOfIAPFreeElfVoicesStillRemaining().toBlocking().first() == 3L);
    }

    @Test
    public void parentWithKidAfterTheTrialWithNothingBoughtLandsOnChooseElf() {
        TestApp.parentWithKids(1, null);
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        new PreferenceRepositoryImpl(RuntimeEnvironment.getApplication()).updateTrialStarted(eightDaysAgo);
        // Billing is not supported here, so it answers unpaid.
        assertEquals(ChooseYourElfActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void welcomeButtonsOpenSignUpLogInAndHelp() {
        Activity welcome = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeLayout).getVisibility());
        AppRunner.click(welcome.findViewById(R.id.signUpButton));
        AppRunner.expectStarted(welcome, SignUpActivity.class);
        AppRunner.click(welcome.findViewById(R.id.logInButton));
        AppRunner.expectStarted(welcome, LoginActivity.class);
        AppRunner.click(welcome.findViewById(R.id.needHelpButton));
        Intent help = AppRunner.nextStarted(welcome);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(welcome.getString(R.string.fb_page_id), help.getDataString());
    }

    @Test
    public void parentWithKidWithinTrialLandsOnKidZone() {
        TestApp.parentWithKids(1, null);
        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());
    }

    @Test
    public void parentWithoutKidLandsOnChooseElfAndTokenReachesParent() {
        TestApp.signUp("parent@example.com", "secret1");
        assertEquals(ChooseYourElfActivity.class, AppRunner.start().getClass());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        AppRunner.await(() -> String.valueOf(TestApp.parent().get("fcmTokens")).contains(token));
    }

    @Test
    public void legacyDatabaseIsMovedToTheBackendAndEmptied() throws Exception {
        TestApp.signUp("parent@example.com", "secret1");
        ElfDatabase database = ApplicationElfMail.getElfApplication(RuntimeEnvironment.getApplication()).getElfDatabase();
        AppRunner.offMainThread(() -> {
            database.getElfDoa().insert(new Elf("Jingle", "Anna", 1, 0));
            database.getElfDoa().insert(new Elf("Sparkle", "Ben", 7, 0));
            for (Elf elf : database.getElfDoa().getAll()) {
                String kid = elf.getKidName();
                database.getElfMessageDoa().insert(new Message(elf.getElfId(), new Content("Hi " + elf.getElfName(), null), new Date(1000), true));
                database.getElfMessageDoa().insert(new Message(elf.getElfId(), new Content("Hello " + kid, null), new Date(2000), false));
            }
            return null;
        });

        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());

        Map<String, String> chats = new TreeMap<>();
        for (String kidId : TestApp.kidIds()) {
            Map<String, Object> kid = TestApp.kid(kidId);
            List<String> texts = new ArrayList<>();
            for (ChatMessage message : ChatSteps.stored(kidId)) {
                texts.add(message.getSender() + ": " + message.getPayload().getText());
            }
            chats.put((String) kid.get("name"), kid.get("elfName") + " " + kid.get("elfCode") + " " + texts);
        }
        assertEquals("{Anna=Jingle 1 [kid: Hi Jingle, parent: Hello Anna], Ben=Sparkle 7 [kid: Hi Sparkle, parent: Hello Ben]}",
                chats.toString());
        assertEquals(0, (int) AppRunner.offMainThread(() -> database.getElfDoa().countElves()));
        assertTrue(AppRunner.offMainThread(() -> database.getElfMessageDoa().findMessagesById(1).isEmpty()
                && database.getElfMessageDoa().findMessagesById(2).isEmpty()));
    }
}
