/*
 * Robolectric test of the advent calendar with the Joda clock fixed to noon on 5 December of the
 * current year. From the kid zone of a parent with two kids and no PIN, it checks the advent
 * button, then opens the calendar. Doors up to day 5 are unlocked and later ones are locked. A
 * locked door opens nothing. A past door shows its title and detail from the raw advent JSON, and
 * can speak them or close. tearDown restores the system clock because Joda's clock is global and
 * would leak into later tests.
 */
package io.solbetor.elfmail.advent;

import android.app.Activity;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdventTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.parentWithKids(2, null);
    }

    @After
    public void tearDown() {
        // Without this, the fixed December time would stay set for every later test in the JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void inDecemberTheCalendarOpensDoorsUpToTodayEachWithItsOwnText() throws Exception {
        // 5 December, noon.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(DateTime.now().getYear(), 12, 5, 12, 0).getMillis());
        // The fixed date lets the kid zone show the advent button.
        Activity zone = AppRunner.start();
        assertEquals(KidZoneActivity.class, zone.getClass());
        View adventButton = zone.findViewById(R.id.advent_button);
        assertEquals(View.VISIBLE, adventButton.getVisibility());
        // The button names today's door, the 5th.
        assertEquals("5th", ((TextView) zone.findViewById(R.id.advent_button_day_title)).getText().toString());
        assertEquals("19", ((TextView) zone.findViewById(R.id.dayTimeTextView)).getText().toString());
        AppRunner.click(adventButton);

        Activity advent = AppRunner.launch(AppRunner.expectStarted(zone, AdventActivity.class));
        List<View> doors = doors(advent);
        List<String> titles = new ArrayList<>();
        // Days count from 1, so day d is door d - 1.
        for (int day = 1; day <= doors.size(); day++) {
            View door = doors.get(day - 1);
            titles.add(((TextView) door.findViewById(R.id.advent_day_title)).getText().toString());
            // The lock overlay is gone through day 5 and shown after: day 5 gives GONE, day 6
            // VISIBLE. The message names the failing day.
            assertEquals("day " + day, day <= 5 ? View.GONE : View.VISIBLE, door.findViewById(R.id.advent_day_locked).getVisibility());
        }
        // Twenty-five doors with English ordinals; 11th to 13th take th, while 21st to 23rd take
        // st, nd and rd.
        assertEquals("1st 2nd 3rd 4th 5th 6th 7th 8th 9th 10th 11th 12th 13th 14th 15th 16th 17th 18th 19th 20th "
                + "21st 22nd 23rd 24th 25th", String.join(" ", titles));
        // Door index 5 is day 6, still locked, so clicking shows no dialog at all.
        AppRunner.click(doors.get(5).findViewById(R.id.advent_imageButton));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Door index 2 is day 3, already open.
        AppRunner.click(doors.get(2).findViewById(R.id.advent_imageButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Entry 2 of the JSON's advent array is day 3, matching door index 2.
        JSONObject third = new JSONObject(raw(advent)).getJSONArray("advent").getJSONObject(2);
        String title = third.getString("title");
        String detail = third.getString("detail");
        assertEquals(title, ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(detail, ((TextView) dialog.findViewById(R.id.subheadTextView)).getText().toString());

        AppRunner.click(dialog.findViewById(R.id.play));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Play speaks the title and then the detail, in that order.
        assertEquals(Arrays.asList(title, detail), shadowOf(speech).getSpokenTextList());
        AppRunner.click(dialog.findViewById(R.id.done));
        assertFalse(dialog.isShowing());

        // Up returns true and starts the kid zone.
        assertTrue(((androidx.appcompat.app.AppCompatActivity) advent).onSupportNavigateUp());
        AppRunner.expectStarted(advent, KidZoneActivity.class);
    }

    /** The door tiles, in day order, from the calendar's table rows. */
    private static List<View> doors(Activity advent) {
        // Flattens the table row by row, then cell by cell, giving day order; every child of the
        // table is taken to be a row group.
        TableLayout table = advent.findViewById(R.id.advent_table);
        List<View> doors = new ArrayList<>();
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup tableRow = (ViewGroup) table.getChildAt(row);
            for (int i = 0; i < tableRow.getChildCount(); i++) {
                doors.add(tableRow.getChildAt(i));
            }
        }
        return doors;
    }

    private static String raw(Activity activity) {
        InputStream in = activity.getResources().openRawResource(R.raw.advent);
        // The \A delimiter makes Scanner return the whole stream as a single token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
