/*
 * Robolectric tests of the settings screen, each opened via AdultZoneScreens.openSettings after a
 * reset to one kid with a stored PIN. The music switch must stop and start MusicService and
 * persist its state across a new SettingsActivity. Terms and made-by links each open
 * WebViewActivity with a page title and URL. Change PIN opens ChoosePinActivity in set-up mode. A
 * confirmed log out signs out of FirebaseAuth, empties the PIN preferences and the listener table,
 * and leads through the splash to the welcome screen.
 */
package io.solbetor.elfmail.adultzone.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.ApplicationElfMail;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.adultzone.AdultZoneScreens;
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity;
import io.solbetor.elfmail.onboarding.splash.SplashActivity;
import io.solbetor.elfmail.onboarding.welcome.WelcomeActivity;
import io.solbetor.elfmail.repository.PreferenceRepositoryImpl;
import io.solbetor.elfmail.repository.entity.Listener;
import io.solbetor.elfmail.services.MusicService;
import io.solbetor.elfmail.webview.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() {
        TestApp.reset();
        // One kid with the PIN set, so openSettings can pass the gate.
        TestApp.parentWithKids(1, TestApp.PIN);
    }

    @Test
    public void musicSwitchStopsAndStartsMusicAndIsKept() {
        SettingsActivity settings = AdultZoneScreens.openSettings();
        Switch music = settings.findViewById(R.id.toggleMusicSwitch);
        // Music starts on, so the first click turns it off.
        assertTrue(music.isChecked());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the service starts queued so far, so the getNextStartedService below sees only
        // the start caused by the switch.
        while (application.getNextStartedService() != null) {
            // Drops the starts made before the switch is touched.
        }

        AppRunner.click(music);
        // Turning the switch off must stop MusicService and store music as off.
        assertEquals(MusicService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertFalse(musicOn());

        // A new SettingsActivity reads the stored preference, so an unchecked switch here shows
        // the off state was kept, not just left on the old view.
        SettingsActivity reopened = (SettingsActivity) AppRunner.launch(new Intent(settings, SettingsActivity.class));
        Switch kept = reopened.findViewById(R.id.toggleMusicSwitch);
        assertFalse(kept.isChecked());
        AppRunner.click(kept);
        // Switching back on must start MusicService again and store music as on.
        assertEquals(MusicService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertTrue(musicOn());
    }

    @Test
    public void termsAndMadeByOpenTheirPages() {
        SettingsActivity settings = AdultZoneScreens.openSettings();
        AppRunner.click(settings.findViewById(R.id.settingsTermsTextView));
        Activity page = AppRunner.launch(AppRunner.expectStarted(settings, WebViewActivity.class));
        assertTrue(AppRunner.shows(page, page.getString(R.string.terms_title)));
        WebView web = page.findViewById(R.id.webView);
        // Only the URL prefix is checked for the terms page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://docs.google.com/document/"));

        AppRunner.click(settings.findViewById(R.id.madeBySolbetorTextView));
        Activity madeBy = AppRunner.launch(AppRunner.expectStarted(settings, WebViewActivity.class));
        assertTrue(AppRunner.shows(madeBy, madeBy.getString(R.string.settings_made_by)));
        // The made-by page must load exactly this URL.
        assertEquals("https://studio.example/", shadowOf((WebView) madeBy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void changePinOpensChoosePin() {
        SettingsActivity settings = AdultZoneScreens.openSettings();
        AppRunner.click(settings.findViewById(R.id.changePinButton));
        // setUpPin tells ChoosePinActivity to set a new PIN.
        assertTrue(AppRunner.expectStarted(settings, ChoosePinActivity.class).getBooleanExtra("setUpPin", false));
    }

    @Test
    public void confirmedLogOutClearsEverythingAndEndsOnWelcome() throws Exception {
        SettingsActivity settings = AdultZoneScreens.openSettings();
        View logOut = settings.findViewById(R.id.logOutButton);
        // The log-out button appears later, so it is awaited.
        AppRunner.await(() -> logOut.getVisibility() == View.VISIBLE);
        // Preferences and a stored listener exist beforehand, so the emptiness checked after log
        // out proves the clearing.
        assertFalse(preferences().getAll().isEmpty());
        assertNotNull(firstListener());

        AppRunner.click(logOut);
        Dialog ask = ShadowDialog.getLatestDialog();
        AppRunner.click(ask.findViewById(R.id.noTextView));
        assertFalse(ask.isShowing());
        // No closes the dialog and keeps the user signed in.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        AppRunner.click(logOut);
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView));
        // Yes starts the splash and finishes settings.
        Intent splash = AppRunner.expectStarted(settings, SplashActivity.class);
        assertTrue(settings.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(preferences().getAll().isEmpty());
        assertNull(firstListener());

        // With no user signed in, following the splash's next screens must end on WelcomeActivity.
        assertEquals(WelcomeActivity.class, AppRunner.follow(AppRunner.launch(splash)).getClass());
    }

    private static boolean musicOn() {
        // Reads the music flag through the app's own preference repository, blocking on the first
        // emitted value.
        return new PreferenceRepositoryImpl(RuntimeEnvironment.getApplication()).isMusicOn().toBlocking().first();
    }

    /**
     * The preferences file that log out must leave empty.
     */
    private static android.content.SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "io.solbetor.elfmail.pincode.SharedPreferences", Context.MODE_PRIVATE);
    }

    /** The first stored listener; Room refuses queries on the main thread. */
    private static Listener firstListener() throws Exception {
        ApplicationElfMail application = ApplicationElfMail.getElfApplication(RuntimeEnvironment.getApplication());
        // The log-out test expects null here once the table has been cleared.
        return AppRunner.offMainThread(() -> application.getListenerDatabase().getListenerDao().getFirst());
    }
}
