/*
 * Robolectric tests of the sign-up screen, each starting from a reset app with the screen opened
 * without extras. They check four things. A valid form creates an account that can then sign in,
 * and choose-elf opens. A legacy local database is moved to the new account, and its kid zone
 * opens instead. Each bad field shows its own message and disables the button. An e-mail already
 * in use yields exactly one banner and leaves nobody signed in.
 */
package io.solbetor.elfmail.onboarding.signup;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;
import io.solbetor.elfmail.repository.entity.Elf;
import io.solbetor.elfmail.webview.WebViewActivity;

import static io.solbetor.elfmail.AppRunner.error;
import static io.solbetor.elfmail.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Opened fresh by setUp for every test, and also used by refuse, which types into it.
     */
    private Activity signUp;

    @Before
    public void setUp() {
        TestApp.reset();
        // Welcome opens sign up without extras.
        signUp = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
    }

    @Test
    public void signUpCreatesTheAccountAndOpensChooseElf() {
        AppRunner.click(signUp.findViewById(R.id.signupTermsTextView));
        AppRunner.expectStarted(signUp, WebViewActivity.class);

        // A '-' is allowed in the name part and in the domain of an e-mail address.
        type(signUp, R.id.emailEditText, "first-last@north-pole.example.com");
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret1");
        // A valid address shows a confirming message in the same slot the layout uses for errors.
        assertEquals(signUp.getString(R.string.signup_email_valid), error(signUp, R.id.emailLayout));
        assertTrue(signUp.findViewById(R.id.signUpButton).isEnabled());
        AppRunner.click(signUp.findViewById(R.id.signUpButton));

        AppRunner.expectStarted(signUp, ChooseYourElfActivity.class);
        // This sign-in succeeds only if sign up stored the account under that address with that
        // password.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("first-last@north-pole.example.com", "secret1").isSuccessful());
    }

    @Test
    public void signUpMovesALegacyDatabaseToTheNewAccountAndOpensItsKidZone() throws Exception {
        // With a legacy elf stored, sign up opens the kid zone rather than choose-elf. Launching
        // that intent shows Pip loaded, and the chat string shows what was moved under Lena.
        TestApp.legacyElves(new Elf("Pip", "Lena", 2, 0));
        type(signUp, R.id.emailEditText, "parent@example.com");
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret1");
        AppRunner.click(signUp.findViewById(R.id.signUpButton));

        TestApp.loadedKidZone(AppRunner.launch(AppRunner.expectStarted(signUp, KidZoneActivity.class)), "Pip");
        assertEquals("{Lena=Pip 2 [kid: Hi Pip, parent: Hello Lena]}", TestApp.migratedChats());
    }

    @Test
    public void signUpRefusesBadInputAndShowsOneBannerForAUsedEmail() {
        type(signUp, R.id.emailEditText, "parent@example.com");
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret1");
        // The form starts valid, so each refuse call shows that one bad field alone turns the
        // button off and its good value alone turns it on.
        assertTrue(signUp.findViewById(R.id.signUpButton).isEnabled());

        // Each bad value shows its message and disables the button; the good value enables it again.
        refuse(R.id.emailEditText, "", R.id.emailLayout, R.string.signup_enter_email, "parent@example.com");
        // An address whose domain has no dot, such as parent@example, is refused as invalid.
        refuse(R.id.emailEditText, "parent@example", R.id.emailLayout, R.string.signup_email_invalid, "parent@example.com");
        refuse(R.id.passwordEditText, "", R.id.passwordLayout, R.string.signup_enter_password, "secret1");
        // Five characters are refused, while the six of secret1 are accepted.
        refuse(R.id.passwordEditText, "short", R.id.passwordLayout, R.string.signup_password_invalid, "secret1");
        refuse(R.id.confirmPasswordEditText, "secret2", R.id.confirmPasswordLayout, R.string.signup_passwords_not_matching, "secret1");
        // After the last refuse the passwords match again, and that is also reported as a message
        // on the confirm layout.
        assertEquals(signUp.getString(R.string.signup_passwords_match), error(signUp, R.id.confirmPasswordLayout));

        // The address is taken by another account first. Signing that account out means the null
        // check below tests only what the screen's attempt leaves behind.
        TestApp.signUp("parent@example.com", "other12");
        FirebaseAuth.getInstance().signOut();
        // The refusal's message appears once, and afterwards nobody is signed in and the button
        // stays usable.
        assertEquals(Collections.singletonList("The e-mail address is already used by another account."),
                AppRunner.bannersAfterClick(signUp, R.id.signUpButton));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(signUp.findViewById(R.id.signUpButton).isEnabled());
    }

    /**
     * Types the bad value, checks its message on the given layout and that the button is off, then
     * types the good value and checks the button is on again; it assumes every other field already
     * holds a valid value.
     */
    private void refuse(int field, String bad, int layout, int message, String good) {
        type(signUp, field, bad);
        assertEquals(signUp.getString(message), error(signUp, layout));
        assertFalse(signUp.findViewById(R.id.signUpButton).isEnabled());
        type(signUp, field, good);
        assertTrue(signUp.findViewById(R.id.signUpButton).isEnabled());
    }
}
