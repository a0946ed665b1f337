/*
 * Robolectric tests of the adult zone, reached through the kid zone's adults' button as the app
 * does it. Each test starts from a parent with two kids, Anna and Ben, and a stored PIN. The tests
 * drive the PIN gate, the kid rows and the rating and delete dialogs, the real-time card, and the
 * toolbar menu. Backend writes and list updates land later than the click, so results are polled
 * with AppRunner.await rather than asserted at once.
 */
package io.solbetor.elfmail.adultzone;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.chat.adult.AdultChatActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;

import static io.solbetor.elfmail.adultzone.AdultZoneScreens.enterPin;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.kidNames;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.kidRow;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.openFromKidZone;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.openUnlocked;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.realTimeCard;
import static io.solbetor.elfmail.adultzone.AdultZoneScreens.toolbarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdultZoneActivityTest {
    /**
     * Id of the first kid from parentWithKids. The list shows this kid as Anna, and the backend
     * checks look it up by this id.
     */
    private String annaId;
    private String benId;

    @Before
    public void setUp() {
        TestApp.reset();
        // The ids come back in creation order: index 0 is the kid shown as Anna and index 1 the
        // one shown as Ben, as rowOpensThatKidsChat confirms.
        List<String> ids = TestApp.parentWithKids(2, TestApp.PIN);
        annaId = ids.get(0);
        benId = ids.get(1);
    }

    @Test
    public void pinGateRefusesWrongPinAndListsKidsAfterRightOne() {
        // openFromKidZone waits for the kids to load first, so the PINs typed below are not
        // dropped.
        AdultZoneActivity zone = openFromKidZone();
        View list = zone.findViewById(R.id.adultZoneRecyclerView);
        View gate = zone.findViewById(R.id.pinEntryLayout);
        // While locked, the gate shows and the list is gone; the checks after each PIN compare
        // against this state.
        assertEquals(View.VISIBLE, gate.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // A PIN other than the stored one must raise the error text, leave the list hidden and add
        // no settings item to the toolbar.
        enterPin(zone, "9999");
        AppRunner.await(() -> AppRunner.shows(zone, zone.getString(R.string.pin_code_error)));
        assertEquals(View.GONE, list.getVisibility());
        assertNull(toolbarMenu(zone).findItem(R.id.action_settings));

        enterPin(zone, TestApp.PIN);
        AppRunner.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gate.getVisibility());
        // kidNames sorts the names, so this holds whatever order the adapter uses.
        AppRunner.await(() -> kidNames(zone).equals(List.of("Anna", "Ben")));
        assertNotNull(realTimeCard(zone));
    }

    @Test
    public void rowOpensThatKidsChat() {
        AdultZoneActivity zone = openUnlocked();
        AppRunner.click(kidRow(zone, "Ben"));
        // The extra must carry the tapped kid's id, so a row bound to the wrong kid fails here.
        assertEquals(benId, AppRunner.expectStarted(zone, AdultChatActivity.class).getStringExtra("EXTRA_KID_ID"));
    }

    @Test
    public void chosenRatingReachesBackendAndListFollows() {
        AdultZoneActivity zone = openUnlocked();
        AppRunner.click(kidRow(zone, "Anna").findViewById(R.id.ratingImageView));
        // The rating dialog is an AlertDialog list with five choices.
        ListView ratings = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, ratings.getCount());
        // Position 1 is the second choice, and it must store rating 2 for Anna. Ben keeps 5, which
        // shows only the tapped kid changes.
        ratings.performItemClick(null, 1, 1);
        AppRunner.settle();

        AppRunner.await(() -> ((Number) TestApp.kid(annaId).get("rating")).intValue() == 2);
        assertEquals(5, ((Number) TestApp.kid(benId).get("rating")).intValue());
        // The row follows the backend: Anna's rating 2 shows R.drawable.bad, while Ben's 5 still
        // shows R.drawable.amazing.
        AppRunner.await(() -> ratingImage(zone, "Anna") == R.drawable.bad);
        assertEquals(R.drawable.amazing, ratingImage(zone, "Ben"));
    }

    @Test
    public void confirmedDeleteReachesBackendAndDeletingTheLastKidOpensChooseElf() {
        AdultZoneActivity zone = openUnlocked();
        AppRunner.click(kidRow(zone, "Ben").findViewById(R.id.deleteButton));
        Dialog ask = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the kid on the backend.
        AppRunner.click(ask.findViewById(R.id.noTextView));
        assertFalse(ask.isShowing());
        assertNotNull(TestApp.kid(benId));

        AppRunner.click(kidRow(zone, "Ben").findViewById(R.id.deleteButton));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView));
        AppRunner.await(() -> TestApp.kid(benId) == null);
        // Only Anna's id is left, so the delete hit Ben alone.
        assertEquals(List.of(annaId), TestApp.kidIds());
        AppRunner.await(() -> kidNames(zone).equals(List.of("Anna")));

        // Deleting the only remaining kid leaves the parent with none, and the zone then opens
        // ChooseYourElfActivity.
        AppRunner.click(kidRow(zone, "Anna").findViewById(R.id.deleteButton));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView));
        AppRunner.expectStarted(zone, ChooseYourElfActivity.class);
        assertTrue(TestApp.kidIds().isEmpty());
    }

    @Test
    public void dismissedRealTimeCardStaysAway() {
        AdultZoneActivity zone = openUnlocked();
        // Dismissing asks first; answering No must keep the card.
        AppRunner.click(realTimeCard(zone).findViewById(R.id.dismissRealTimeButton));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.noTextView));
        assertNotNull(realTimeCard(zone));

        AppRunner.click(realTimeCard(zone).findViewById(R.id.dismissRealTimeButton));
        AppRunner.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesTextView));
        // After Yes the card goes, but both kid rows stay.
        AppRunner.await(() -> realTimeCard(zone) == null);
        assertEquals(List.of("Anna", "Ben"), kidNames(zone));

        AdultZoneActivity reopened = openUnlocked();
        // A fresh zone is opened and both kids are awaited, so a missing card means the dismissal
        // was kept, not that the list is still empty.
        AppRunner.await(() -> kidNames(reopened).size() == 2);
        assertNull(realTimeCard(reopened));
    }

    @Test
    public void toolbarMenuAddsKid() {
        AdultZoneActivity zone = openUnlocked();
        Menu menu = toolbarMenu(zone);
        // The add-kid item shows up after unlocking, so it is awaited before the menu action is
        // performed.
        AppRunner.await(() -> menu.findItem(R.id.action_add_kid) != null);
        menu.performIdentifierAction(R.id.action_add_kid, 0);
        AppRunner.expectStarted(zone, ChooseYourElfActivity.class);
    }

    /**
     * Drawable resource id on the named kid's rating image; the row must be on screen.
     */
    private static int ratingImage(AdultZoneActivity zone, String name) {
        return AppRunner.imageResource(kidRow(zone, name).findViewById(R.id.ratingImageView));
    }
}
