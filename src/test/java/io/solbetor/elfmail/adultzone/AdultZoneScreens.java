package io.solbetor.elfmail.adultzone;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.adultzone.settings.SettingsActivity;
import io.solbetor.elfmail.kidzone.KidZoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reaches the adult zone as the app does (start, kid zone, adults' button) and reads its list.
 */
public final class AdultZoneScreens {
    private AdultZoneScreens() {
    }

    /** From the start through the kid zone's adults' button to the PIN gate, once the kids have loaded. */
    public static AdultZoneActivity openFromKidZone() {
        Activity kidZone = AppRunner.start();
        assertEquals(KidZoneActivity.class, kidZone.getClass());
        AppRunner.click(kidZone.findViewById(R.id.adultsZoneButton));
        Intent next = AppRunner.expectStarted(kidZone, AdultZoneActivity.class);
        assertTrue(next.getBooleanExtra("EXTRA_FROM_KIDZONE", false));
        destroyFinished(kidZone);
        AdultZoneActivity zone = (AdultZoneActivity) AppRunner.launch(next);
        // PINs entered before the parent has loaded are dropped; the kids load after the parent.
        AppRunner.await(() -> !zone.getAdapter().getKids().isEmpty());
        return zone;
    }

    /**
     * Destroys an activity that has finished, as Android would; until then its snapshot listeners
     * live on and may start screens again.
     */
    public static void destroyFinished(Activity activity) {
        assertTrue(activity.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    public static void enterPin(AdultZoneActivity zone, String pin) {
        AppRunner.type(zone, R.id.pinEditText, pin);
        AppRunner.click(zone.findViewById(R.id.pinButton));
    }

    /** The adult zone past its PIN gate, with its list laid out. */
    public static AdultZoneActivity openUnlocked() {
        AdultZoneActivity zone = openFromKidZone();
        enterPin(zone, TestApp.PIN);
        AppRunner.await(() -> zone.findViewById(R.id.adultZoneRecyclerView).getVisibility() == View.VISIBLE
                && !kidNames(zone).isEmpty());
        return zone;
    }

    /** Settings, opened from the unlocked adult zone's toolbar menu. */
    public static SettingsActivity openSettings() {
        AdultZoneActivity zone = openUnlocked();
        Menu menu = toolbarMenu(zone);
        AppRunner.await(() -> menu.findItem(R.id.action_settings) != null);
        menu.performIdentifierAction(R.id.action_settings, 0);
        return (SettingsActivity) AppRunner.launch(AppRunner.expectStarted(zone, SettingsActivity.class));
    }

    public static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The names of the kids the list shows, sorted. */
    public static List<String> kidNames(AdultZoneActivity zone) {
        List<String> names = new ArrayList<>();
        for (View row : rows(zone)) {
            TextView name = row.findViewById(R.id.childNameTextView);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The row showing the kid with this name, or null. */
    public static View kidRow(AdultZoneActivity zone, String name) {
        for (View row : rows(zone)) {
            TextView text = row.findViewById(R.id.childNameTextView);
            if (text != null && name.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    /** The real-time card, or null when the list does not show it. */
    public static View realTimeCard(AdultZoneActivity zone) {
        for (View row : rows(zone)) {
            if (row.findViewById(R.id.dismissRealTimeButton) != null) {
                return row;
            }
        }
        return null;
    }

    private static List<View> rows(AdultZoneActivity zone) {
        RecyclerView list = zone.findViewById(R.id.adultZoneRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
