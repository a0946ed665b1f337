/*
 * Checks the kid zone home screen for a parent with two kids, where setUp rates the first kid 2
 * through the backend's updateKid call. The single test pins the clock with Joda's DateTimeUtils
 * to a day before the advent calendar begins. It checks the first kid's elf, rating and day
 * counter, then opens the change-kid dialog and switches to the other kid, whose zone loads in a
 * new KidZoneActivity. tearDown puts back the system clock so the fixed time cannot leak into
 * later tests.
 */
package io.solbetor.elfmail.kidzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;

import static io.solbetor.elfmail.AppRunner.imageResource;
import static io.solbetor.elfmail.TestApp.loadedKidZone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidZoneTest {
    /**
     * Kid ids in the order parentWithKids returned them: index 0 is the rated kid, index 1 is the
     * kid switched to.
     */
    private List<String> ids;

    @Before
    public void setUp() {
        TestApp.reset();
        ids = TestApp.parentWithKids(2, null);
        Map<String, Object> rating = new HashMap<>();
        rating.put("kidID", ids.get(0));
        // A rating of 2 must show as two stars and as the "bad" naughty-or-nice image and text.
        rating.put("rating", 2);
        TestApp.call("updateKid", rating);
    }

    @After
    public void tearDown() {
        // Without this, the fixed time set in the test would stay in force for every test that
        // runs after it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void showsFirstKidsElfAndRatingAndChangeKidSwitchesToTheOther() {
        // 30 November: the advent calendar has not begun.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(DateTime.now().getYear(), 11, 30, 12, 0).getMillis());
        // Starts the app and passes the screen to loadedKidZone together with the elf name
        // expected for the first kid.
        Activity zone = loadedKidZone(AppRunner.start(), "Jingle");
        assertEquals(R.drawable.elf1_portrait, imageResource(zone.findViewById(R.id.elfImageView)));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.letterImageView).getVisibility());
        assertEquals(R.drawable.bad, imageResource(zone.findViewById(R.id.naughtyNiceImageView)));
        assertEquals(zone.getString(R.string.bad), ((TextView) zone.findViewById(R.id.naughtyNiceTextView)).getText().toString());
        assertEquals(2f, ((RatingBar) zone.findViewById(R.id.ratingBar)).getRating(), 0f);
        // Before the calendar begins, the advent button is hidden.
        assertEquals(View.GONE, zone.findViewById(R.id.advent_button).getVisibility());
        // The fixed date makes the day counter deterministic: on 30 November it must read 24.
        assertEquals("24", ((TextView) zone.findViewById(R.id.dayTimeTextView)).getText().toString());

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(zone).clickMenuItem(R.id.action_change_kid_zone));
        AppRunner.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView kids = dialog.findViewById(R.id.kidsZoneRecyclerView);
        AppRunner.await(() -> kids.getChildCount() == 2);
        // The dialog's row order is not assumed; if row 0 does not carry the second kid's name,
        // row 1 is used.
        View benRow = kids.getChildAt(0);
        if (!"Ben".equals(((TextView) benRow.findViewById(R.id.childNameTextView)).getText().toString())) {
            benRow = kids.getChildAt(1);
        }
        assertEquals(zone.getString(R.string.kid_zone_alert_elf_name, "Holly"),
                ((TextView) benRow.findViewById(R.id.elfNameTextView)).getText().toString());
        AppRunner.click(benRow.findViewById(R.id.kidsZoneItemLayout));

        Intent next = AppRunner.expectStarted(zone, KidZoneActivity.class);
        // The new kid zone receives the second kid's id under the extra "kidId".
        assertEquals(ids.get(1), next.getStringExtra("kidId"));
        Activity benZone = loadedKidZone(AppRunner.launch(next), "Holly");
        assertEquals(R.drawable.elf3_portrait, imageResource(benZone.findViewById(R.id.elfImageView)));
    }
}
