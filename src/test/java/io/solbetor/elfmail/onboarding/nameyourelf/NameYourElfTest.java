package io.solbetor.elfmail.onboarding.nameyourelf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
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
        TestApp.reset();
        TestApp.signUp("parent@example.com", "secret1");
    }

    @Test
    public void withKidIdFillsTheKidAndUpdatesIt() {
        String kidId = TestApp.createKid("Anna", "Jingle", 1);
        // The start saves the kid's listeners, as it does for every signed-in parent.
        assertEquals(KidZoneActivity.class, AppRunner.start().getClass());

        Activity nameElf = AppRunner.launch(nameIntent(7).putExtra("kidId", kidId));
        EditText elfName = nameElf.findViewById(R.id.elfNameEditText);
        EditText kidName = nameElf.findViewById(R.id.kidsNameEditText);
        AppRunner.await(() -> "Jingle".equals(elfName.getText().toString()));
        assertEquals("Anna", kidName.getText().toString());
        assertEquals(View.GONE, nameElf.findViewById(R.id.createButton).getVisibility());
        View update = nameElf.findViewById(R.id.updateButton);
        assertEquals(View.VISIBLE, update.getVisibility());

        elfName.setText("Sparkle");
        kidName.setText("Annie");
        AppRunner.settle();
        assertTrue(update.isEnabled());
        AppRunner.click(update);

        Intent next = AppRunner.nextStarted(nameElf);
        assertEquals(AdultZoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("elfUpdated", false));
        Map<String, Object> kid = TestApp.kid(kidId);
        assertEquals("Annie", kid.get("name"));
        assertEquals("Sparkle", kid.get("elfName"));
        assertEquals("7", kid.get("elfCode"));
        assertEquals(1, TestApp.kidIds().size());
    }

    @Test
    public void emptyNamesAndBackendFailureAreRefused() {
        Activity nameElf = AppRunner.launch(nameIntent(1));
        EditText elfName = nameElf.findViewById(R.id.elfNameEditText);
        EditText kidName = nameElf.findViewById(R.id.kidsNameEditText);
        TextInputLayout elfNameLayout = nameElf.findViewById(R.id.elfNameLayout);
        TextInputLayout kidsNameLayout = nameElf.findViewById(R.id.kidsNameLayout);
        View create = nameElf.findViewById(R.id.createButton);
        assertFalse(create.isEnabled());

        elfName.setText("Jingle");
        kidName.setText("Anna");
        AppRunner.settle();
        assertTrue(create.isEnabled());

        elfName.setText("  ");
        AppRunner.settle();
        assertEquals(nameElf.getString(R.string.name_elf_enter_elf_name), String.valueOf(elfNameLayout.getError()));
        assertFalse(create.isEnabled());
        assertFalse(nameElf.findViewById(R.id.updateButton).isEnabled());

        elfName.setText("Jingle");
        kidName.setText("");
        AppRunner.settle();
        assertNull(elfNameLayout.getError());
        assertEquals(nameElf.getString(R.string.name_elf_enter_kid_name), String.valueOf(kidsNameLayout.getError()));
        assertFalse(create.isEnabled());
        assertTrue(TestApp.kidIds().isEmpty());

        // A create the backend refuses (no one signed in) reports the error and allows a retry.
        kidName.setText("Anna");
        AppRunner.settle();
        List<String> banners = AppRunner.recordBanners(nameElf);
        FirebaseAuth.getInstance().signOut();
        AppRunner.click(create);
        AppRunner.await(() -> banners.contains(nameElf.getString(R.string.generic_error)));
        assertTrue(create.isEnabled());
        assertEquals(View.GONE, nameElf.findViewById(R.id.progressBar).getVisibility());
    }

    /** The extras choose-elf passes for an elf it did not just sell. */
    private static Intent nameIntent(int elfNumber) {
        return new Intent(RuntimeEnvironment.getApplication(), NameYourElfActivity.class)
                .putExtra("elfNumber", elfNumber)
                .putExtra("isPurchased", false);
    }
}
