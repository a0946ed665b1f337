package io.solbetor.elfmail.advent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.utils.StringUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdventTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
        TestApp.createKid("Anna", "Jingle", 1);
        TestApp.createKid("Ben", "Holly", 3);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void inDecemberTheCalendarOpensDoorsUpToTodayEachWithItsOwnText() throws Exception {
        // 5 December, noon.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(Calendar.getInstance().get(Calendar.YEAR), 12, 5, 12, 0).getMillis());
        Activity zone = AppRunner.start();
        assertEquals(KidZoneActivity.class, zone.getClass());
        View adventButton = zone.findViewById(R.id.advent_button);
        assertEquals(View.VISIBLE, adventButton.getVisibility());
        assertEquals("5th", ((TextView) zone.findViewById(R.id.advent_button_day_title)).getText().toString());
        assertEquals("19", ((TextView) zone.findViewById(R.id.dayTimeTextView)).getText().toString());
        AppRunner.click(adventButton);

        Intent next = AppRunner.nextStarted(zone);
        assertEquals(AdventActivity.class.getName(), next.getComponent().getClassName());
        Activity advent = AppRunner.launch(next);
        List<View> doors = doors(advent);
        assertEquals(25, doors.size());
        for (int day = 1; day <= 25; day++) {
            View door = doors.get(day - 1);
            assertEquals(StringUtil.ordinal(day), ((TextView) door.findViewById(R.id.advent_day_title)).getText().toString());
            assertEquals("day " + day, day <= 5 ? View.GONE : View.VISIBLE, door.findViewById(R.id.advent_day_locked).getVisibility());
        }
        AppRunner.click(doors.get(5).findViewById(R.id.advent_imageButton));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        AppRunner.click(doors.get(2).findViewById(R.id.advent_imageButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        JSONObject third = new JSONObject(raw(advent)).getJSONArray("advent").getJSONObject(2);
        String title = third.getString("title");
        String detail = third.getString("detail");
        assertEquals(title, ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(detail, ((TextView) dialog.findViewById(R.id.subheadTextView)).getText().toString());

        AppRunner.click(dialog.findViewById(R.id.play));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList(title, detail), shadowOf(speech).getSpokenTextList());
        AppRunner.click(dialog.findViewById(R.id.done));
        assertFalse(dialog.isShowing());

        assertTrue(((androidx.appcompat.app.AppCompatActivity) advent).onSupportNavigateUp());
        assertEquals(KidZoneActivity.class.getName(), AppRunner.nextStarted(advent).getComponent().getClassName());
    }

    @Test
    public void ordinalsEndAsEnglishDoes() {
        assertEquals(Arrays.asList("1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "25th"),
                Arrays.asList(StringUtil.ordinal(1), StringUtil.ordinal(2), StringUtil.ordinal(3), StringUtil.ordinal(4),
                        StringUtil.ordinal(11), StringUtil.ordinal(12), StringUtil.ordinal(13), StringUtil.ordinal(21),
                        StringUtil.ordinal(22), StringUtil.ordinal(23), StringUtil.ordinal(25)));
    }

    /** The door tiles, in day order, from the calendar's table rows. */
    private static List<View> doors(Activity advent) {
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
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
