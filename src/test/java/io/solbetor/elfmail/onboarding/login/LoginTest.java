/*
 * Covers logging in and resetting the password against two accounts made in setUp: one with a kid
 * and one without, with no one left signed in. Where log in goes depends on whether the account
 * has kids. Field errors appear after text is typed and then cleared. A backend failure shows
 * exactly one banner. Reset finishes with RESULT_OK, which the test passes back to log in by hand
 * to see the success banner.
 */
package io.solbetor.elfmail.onboarding.login;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.onboarding.chooseyourelf.ChooseYourElfActivity;
import io.solbetor.elfmail.onboarding.resetpassword.ResetPasswordActivity;

import static io.solbetor.elfmail.AppRunner.error;
import static io.solbetor.elfmail.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.signUp("anna@example.com", "secret1");
        TestApp.createKid("Anna", "Jingle", 1);
        TestApp.signUp("ben@example.com", "secret2");
        // Each sign-up leaves that account signed in, so signing out makes every test start with
        // no current user.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void logInOpensKidZoneWithKidsAndChooseElfWithout() {
        // The account with a kid goes to the kid zone, and log in finishes itself.
        Activity login = logIn("anna@example.com", "secret1");
        AppRunner.expectStarted(login, KidZoneActivity.class);
        assertTrue(login.isFinishing());

        // The second account has no kid, so it goes to elf choice and no kid ids exist.
        login = logIn("ben@example.com", "secret2");
        AppRunner.expectStarted(login, ChooseYourElfActivity.class);
        assertTrue(TestApp.kidIds().isEmpty());
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsOneBannerForAWrongPassword() {
        Activity login = open();
        // Typing a character and then clearing it makes the field report its empty error.
        type(login, R.id.emailEditText, "a");
        type(login, R.id.emailEditText, "");
        assertEquals(login.getString(R.string.login_enter_email), error(login, R.id.emailLayout));
        type(login, R.id.passwordEditText, "a");
        // A single space counts as an empty password.
        type(login, R.id.passwordEditText, " ");
        assertEquals(login.getString(R.string.login_enter_password), error(login, R.id.passwordLayout));
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());

        type(login, R.id.emailEditText, "anna@example.com");
        type(login, R.id.passwordEditText, "wrong12");
        // bannersAfterClick returns the banners shown after the click; the list of one proves the
        // wrong password produced exactly one message.
        assertEquals(Collections.singletonList("The password is wrong."), AppRunner.bannersAfterClick(login, R.id.loginButton));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Log in stays possible after the failure, with no one signed in.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void resetPasswordReturnsToLogInWhichShowsSuccess() {
        Activity login = open();
        Activity reset = openReset(login);
        type(reset, R.id.emailEditText, "anna@example.com");
        AppRunner.click(reset.findViewById(R.id.resetButton));
        AppRunner.await(reset::isFinishing);
        // Reset must finish with RESULT_OK; log in relies on that code to show its success banner.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        List<String> banners = AppRunner.recordBanners(login);
        // Robolectric does not hand a finished activity's result to its caller, so reset's code
        // and intent are passed to log in by hand.
        shadowOf(login).receiveResult(new Intent(login, ResetPasswordActivity.class),
                shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        AppRunner.settle();
        assertEquals(Collections.singletonList(login.getString(R.string.login_reset_password_successful)), banners);
    }

    @Test
    public void resetPasswordRefusesEmptyInvalidAndUnknownEmail() {
        Activity reset = openReset(open());
        type(reset, R.id.emailEditText, "a");
        type(reset, R.id.emailEditText, "");
        assertEquals(reset.getString(R.string.signup_enter_email), error(reset, R.id.emailLayout));
        assertFalse(reset.findViewById(R.id.resetButton).isEnabled());
        // An address without a dot in its domain is refused as invalid, and reset stays disabled.
        type(reset, R.id.emailEditText, "nobody@example");
        assertEquals(reset.getString(R.string.signup_email_invalid), error(reset, R.id.emailLayout));
        assertFalse(reset.findViewById(R.id.resetButton).isEnabled());

        type(reset, R.id.emailEditText, "nobody@example.com");
        // A well-formed address clears the error, so any refusal after this comes from the
        // backend.
        assertNull(error(reset, R.id.emailLayout));
        assertEquals(Collections.singletonList("There is no account with this e-mail address."),
                AppRunner.bannersAfterClick(reset, R.id.resetButton));
        // On a backend refusal, reset stays open so the address can be corrected.
        assertFalse(reset.isFinishing());
    }

    /** Opens log in as Welcome does, without extras. */
    private static Activity open() {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * Fills both fields and clicks log in without waiting; callers check the started screen
     * themselves.
     */
    private static Activity logIn(String email, String password) {
        Activity login = open();
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        AppRunner.click(login.findViewById(R.id.loginButton));
        return login;
    }

    /**
     * Opens reset from log in's link and launches the intent that log in started.
     */
    private static Activity openReset(Activity login) {
        AppRunner.click(login.findViewById(R.id.resetPasswordTextView));
        return AppRunner.launch(AppRunner.expectStarted(login, ResetPasswordActivity.class));
    }
}
