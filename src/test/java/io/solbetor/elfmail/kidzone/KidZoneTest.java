package io.solbetor.elfmail.kidzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.adultzone.AdultZoneActivity;
import io.solbetor.elfmail.chat.kid.KidChatActivity;
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidZoneTest {
    private String annaId;
    private String benId;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
        annaId = TestApp.createKid("Anna", "Jingle", 1);
        benId = TestApp.createKid("Ben", "Holly", 3);
        Map<String, Object> rating = new HashMap<>();
        rating.put("kidID", annaId);
        rating.put("rating", 2);
        TestApp.call("updateKid", rating);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void showsFirstKidsElfAndRatingAndChangeKidSwitchesToTheOther() {
        // 30 November: the advent calendar has not begun.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(year(), 11, 30, 12, 0).getMillis());
        Activity zone = loadedKidZone(AppRunner.start(), "Jingle");
        assertEquals(R.drawable.elf1_portrait, imageOf(zone, R.id.elfImageView));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.letterImageView).getVisibility());
        assertEquals(R.drawable.bad, imageOf(zone, R.id.naughtyNiceImageView));
        assertEquals(zone.getString(R.string.bad), ((TextView) zone.findViewById(R.id.naughtyNiceTextView)).getText().toString());
        assertEquals(2f, ((RatingBar) zone.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(View.GONE, zone.findViewById(R.id.advent_button).getVisibility());
        assertEquals("24", ((TextView) zone.findViewById(R.id.dayTimeTextView)).getText().toString());

        assertTrue(shadowOf(zone).clickMenuItem(R.id.action_change_kid_zone));
        AppRunner.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView kids = dialog.findViewById(R.id.kidsZoneRecyclerView);
        AppRunner.await(() -> kids.getChildCount() == 2);
        View benRow = kids.getChildAt(0);
        if (!"Ben".equals(((TextView) benRow.findViewById(R.id.childNameTextView)).getText().toString())) {
            benRow = kids.getChildAt(1);
        }
        assertEquals(zone.getString(R.string.kid_zone_alert_elf_name, "Holly"),
                ((TextView) benRow.findViewById(R.id.elfNameTextView)).getText().toString());
        AppRunner.click(benRow.findViewById(R.id.kidsZoneItemLayout));

        Intent next = AppRunner.nextStarted(zone);
        assertEquals(KidZoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(benId, next.getStringExtra("kidId"));
        Activity benZone = loadedKidZone(AppRunner.launch(next), "Holly");
        assertEquals(R.drawable.elf3_portrait, imageOf(benZone, R.id.elfImageView));
    }

    @Test
    public void messagesButtonOpensTheKidsChat() {
        Activity zone = loadedKidZone(AppRunner.start(), "Jingle");
        AppRunner.click(zone.findViewById(R.id.viewMessagesButton));

        Intent next = AppRunner.nextStarted(zone);
        assertEquals(KidChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(annaId, next.getStringExtra("EXTRA_KID_ID"));
    }

    @Test
    public void adultsButtonWithoutPinOpensChoosePin() {
        Activity zone = loadedKidZone(AppRunner.start(), "Jingle");
        AppRunner.click(zone.findViewById(R.id.adultsZoneButton));
        Intent next = AppRunner.nextStarted(zone);
        assertEquals(ChoosePinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setUpPin", false));
        assertEquals(1, next.getIntExtra("elfNumber", 0));
    }

    @Test
    public void adultsButtonWithPinOpensAdultZone() {
        TestApp.setPin("1234");
        Activity zone = loadedKidZone(AppRunner.start(), "Jingle");
        AppRunner.click(zone.findViewById(R.id.adultsZoneButton));
        Intent next = AppRunner.nextStarted(zone);
        assertEquals(AdultZoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_FROM_KIDZONE", false));
    }

    static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The kid zone once its kid has loaded, checked by the elf's name in the title. */
    static Activity loadedKidZone(Activity zone, String elfName) {
        assertEquals(KidZoneActivity.class, zone.getClass());
        TextView title = zone.findViewById(R.id.toolbarTitleTextView);
        String expected = zone.getString(R.string.kid_zone_title_elf_name, elfName);
        AppRunner.await(() -> expected.equals(title.getText().toString()));
        return zone;
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
