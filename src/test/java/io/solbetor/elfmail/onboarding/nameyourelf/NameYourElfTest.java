/*
 * Robolectric tests of the screen that names a kid's elf, each starting from a reset app with one
 * parent signed up. The first opens the screen with the id of an existing kid and checks three
 * things: the stored names load, update replaces create, and edits are saved back to that same kid
 * before the adult zone opens. The second opens it without a kid and checks two things: blank
 * names block both buttons with a field error, and a create refused while signed out shows the
 * generic error and allows a retry.
 */
package io.solbetor.elfmail.onboarding.nameyourelf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.adultzone.AdultZoneActivity;
import io.solbetor.elfmail.kidzone.KidZoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NameYourElfTest {
    @Before
    public void setUp() {
        // Reset comes before the sign-up, so no kid from an earlier test is left over; the final
        // kid counts in both tests rely on this.
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
    }

    @Test
    public void withKidIdFillsTheKidAndUpdatesIt() {
        String kidId = TestApp.createKid("Anna", "Jingle", 1);
        // The start saves the kid's listeners, as it does for every signed-in parent.
        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());

        // Elf number 7 is where the elfCode "7" asserted at the end comes from, stored as a
        // string; the kidId extra switches the screen to update mode.
        Activity nameElf = AppRunner.launch(nameIntent(7).putExtra("kidId", kidId));
        EditText elfName = nameElf.findViewById(R.id.elfNameEditText);
        EditText kidName = nameElf.findViewById(R.id.kidsNameEditText);
        // The kid's names arrive asynchronously, so the test waits for the elf name before reading
        // the kid name.
        AppRunner.await(() -> "Jingle".equals(elfName.getText().toString()));
        assertEquals("Anna", kidName.getText().toString());
        assertEquals(View.GONE, nameElf.findViewById(R.id.createButton).getVisibility());
        View update = nameElf.findViewById(R.id.updateButton);
        assertEquals(View.VISIBLE, update.getVisibility());

        AppRunner.type(nameElf, R.id.elfNameEditText, "Sparkle");
        AppRunner.type(nameElf, R.id.kidsNameEditText, "Annie");
        assertTrue(update.isEnabled());
        AppRunner.click(update);

        // Saving opens the adult zone with elfUpdated set to true. A kid count of one shows the
        // existing document was changed rather than a second kid added.
        assertTrue(AppRunner.expectStarted(nameElf, AdultZoneActivity.class).getBooleanExtra("elfUpdated", false));
        Map<String, Object> kid = TestApp.kid(kidId);
        assertEquals("Annie", kid.get("name"));
        assertEquals("Sparkle", kid.get("elfName"));
        assertEquals("7", kid.get("elfCode"));
        assertEquals(1, TestApp.kidIds().size());
    }

    @Test
    public void emptyNamesAndBackendFailureAreRefused() {
        // Without a kidId the screen is in create mode, and with both fields empty create starts
        // disabled.
        Activity nameElf = AppRunner.launch(nameIntent(1));
        View create = nameElf.findViewById(R.id.createButton);
        assertFalse(create.isEnabled());

        AppRunner.type(nameElf, R.id.elfNameEditText, "Jingle");
        AppRunner.type(nameElf, R.id.kidsNameEditText, "Anna");
        assertTrue(create.isEnabled());

        // Spaces alone count as an empty name: the elf field shows its error, both buttons turn
        // off, and a valid kid name alone does not turn create back on.
        AppRunner.type(nameElf, R.id.elfNameEditText, "  ");
        assertEquals(nameElf.getString(R.string.name_elf_enter_elf_name), AppRunner.error(nameElf, R.id.elfNameLayout));
        assertFalse(create.isEnabled());
        assertFalse(nameElf.findViewById(R.id.updateButton).isEnabled());
        AppRunner.type(nameElf, R.id.kidsNameEditText, "Annie");
        assertFalse(create.isEnabled());

        AppRunner.type(nameElf, R.id.elfNameEditText, "Jingle");
        AppRunner.type(nameElf, R.id.kidsNameEditText, "");
        // The elf error clears once that name is valid, while the emptied kid name shows its own
        // error; no kid has been stored by any step so far.
        assertNull(AppRunner.error(nameElf, R.id.elfNameLayout));
        assertEquals(nameElf.getString(R.string.name_elf_enter_kid_name), AppRunner.error(nameElf, R.id.kidsNameLayout));
        assertFalse(create.isEnabled());
        assertTrue(TestApp.kidIds().isEmpty());

        // A create the backend refuses (no one signed in) reports the error and allows a retry.
        AppRunner.type(nameElf, R.id.kidsNameEditText, "Anna");
        // Signing out after both fields are valid leaves create enabled but makes the save fail.
        FirebaseAuth.getInstance().signOut();
        AppRunner.click(create);
        AppRunner.await(() -> AppRunner.shows(nameElf, nameElf.getString(R.string.generic_error)));
        assertTrue(create.isEnabled());
        assertEquals(View.GONE, nameElf.findViewById(R.id.progressBar).getVisibility());
    }

    /** The extras choose-elf passes for an elf it did not just sell. */
    private static Intent nameIntent(int elfNumber) {
        // Callers add a kidId extra to this intent when the screen should edit an existing kid.
        return new Intent(RuntimeEnvironment.getApplication(), NameYourElfActivity.class)
                .putExtra("elfNumber", elfNumber)
                .putExtra("isPurchased", false);
    }
}
