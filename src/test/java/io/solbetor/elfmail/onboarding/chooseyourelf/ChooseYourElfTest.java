/*
 * The first test walks the whole onboarding chain after a fresh sign-up. Start lands on elf
 * choice, row 0 opens name-your-elf with elfNumber 1, naming leads to choose PIN, and saving
 * reaches the adult zone flagged as coming from the PIN step. The backend must then hold one kid
 * with the entered names and elf code, plus the parent's PIN. Robolectric records started
 * activities without running them, so each next screen is launched from the intent the previous
 * one started. The second test checks that a locked elf opens a purchase dialog which, without
 * in-app purchases, hides its buy options.
 */
package io.solbetor.elfmail.onboarding.chooseyourelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.adultzone.AdultZoneActivity;
import io.solbetor.elfmail.onboarding.choosepin.ChoosePinActivity;
import io.solbetor.elfmail.onboarding.nameyourelf.NameYourElfActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChooseYourElfTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
    }

    @Test
    public void pickElfOneNameItSetPinReachesAdultZoneWithKidAndPinStored() {
        Activity chooseElf = AppRunner.start();
        assertEquals(ChooseYourElfActivity.class, chooseElf.getClass());
        // Row positions start at 0 and elf numbers at 1, so row 0 must pass elfNumber 1.
        row(chooseElf, 0).performClick();

        Intent nameIntent = AppRunner.expectStarted(chooseElf, NameYourElfActivity.class);
        assertEquals(1, nameIntent.getIntExtra("elfNumber", 0));
        Activity nameElf = AppRunner.launch(nameIntent);
        AppRunner.type(nameElf, R.id.elfNameEditText, "Jingle");
        AppRunner.type(nameElf, R.id.kidsNameEditText, "Anna");
        AppRunner.click(nameElf.findViewById(R.id.createButton));

        Activity choosePin = AppRunner.launch(AppRunner.expectStarted(nameElf, ChoosePinActivity.class));
        AppRunner.type(choosePin, R.id.pinEditText, TestApp.PIN);
        AppRunner.type(choosePin, R.id.confirmPinEditText, TestApp.PIN);
        AppRunner.click(choosePin.findViewById(R.id.saveButton));

        Intent adultIntent = AppRunner.expectStarted(choosePin, AdultZoneActivity.class);
        assertTrue(adultIntent.getBooleanExtra("EXTRA_FROM_PIN_CODE", false));
        assertEquals(AdultZoneActivity.class, AppRunner.launch(adultIntent).getClass());

        List<String> kidIds = TestApp.kidIds();
        assertEquals(1, kidIds.size());
        Map<String, Object> kid = TestApp.kid(kidIds.get(0));
        assertEquals("Anna", kid.get("name"));
        assertEquals("Jingle", kid.get("elfName"));
        // The elf code is stored as the string "1", not as a number.
        assertEquals("1", kid.get("elfCode"));
        assertEquals(TestApp.PIN, TestApp.parent().get("pinCode"));
    }

    @Test
    public void lockedElfOpensPurchaseDialogThatCannotPurchase() {
        // Opened as sign-up opens it, so no elves are stored as bought: elf 2 is locked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseYourElfActivity.class)
                .putExtra("isFromLogin", true);
        Activity chooseElf = AppRunner.launch(intent);
        View lockedRow = row(chooseElf, 1);
        assertEquals(View.VISIBLE, lockedRow.findViewById(R.id.lockedTextView).getVisibility());
        assertEquals(View.GONE, row(chooseElf, 0).findViewById(R.id.lockedTextView).getVisibility());
        AppRunner.click(lockedRow);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView subhead = dialog.findViewById(R.id.subheadTextView);
        // The dialog's subhead fills in asynchronously, so the test waits until it shows the
        // no-purchases message.
        AppRunner.await(() -> chooseElf.getString(R.string.purchase_elf_alert_no_iap).equals(subhead.getText().toString()));
        assertEquals(View.GONE, dialog.findViewById(R.id.purchaseButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buyAllTextView).getVisibility());
        // Clicking a locked elf starts no screen.
        assertNull(AppRunner.nextStarted(chooseElf));
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.elfRecyclerView);
        // findViewHolderForAdapterPosition returns null until the list has bound that position, so
        // the test waits for it before using the row.
        AppRunner.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
