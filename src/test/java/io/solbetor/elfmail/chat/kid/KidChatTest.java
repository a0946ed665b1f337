/*
 * Exercises the kid's chat screen, opened through ChatSteps.openKidChat for the single kid made in
 * setUp. The tests cover the empty state and time ordering, the rules for sending text, picture
 * and voice uploads, text-to-speech on elf messages, and the PIN pad that leads to the adult chat.
 * Messages are either stored directly with ChatSteps.storeText or sent through the UI. Results are
 * checked both in stored(kidId) and in the rendered rows. Robolectric shadows drive the
 * text-to-speech engine and deliver activity results.
 */
package io.solbetor.elfmail.chat.kid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.chat.ChatSteps;
import io.solbetor.elfmail.chat.adult.AdultChatActivity;
import io.solbetor.elfmail.firestore.model.ChatMessage;

import static io.solbetor.elfmail.chat.ChatSteps.rows;
import static io.solbetor.elfmail.chat.ChatSteps.stored;
import static io.solbetor.elfmail.chat.ChatSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KidChatTest {
    /**
     * Id of the only kid, used to open the chat and to read or seed its stored messages.
     */
    private String kidId;

    @Before
    public void setUp() {
        TestApp.reset();
        // The parent gets TestApp.PIN here, which the PIN pad test later enters as the correct
        // code.
        kidId = TestApp.parentWithKids(1, TestApp.PIN).get(0);
    }

    @Test
    public void showsEmptyStateThenMessagesInTimeOrder() {
        Activity chat = ChatSteps.openKidChat(kidId);
        AppRunner.await(() -> chat.findViewById(R.id.emptyChatLayout).getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.kid_zone_title),
                ((TextView) chat.findViewById(R.id.emptyZoneNameTextView)).getText().toString());

        // Stored out of time order (2000, 3000, then 1000), so the check below proves that rows
        // are sorted by this time argument and not by insertion: First (1000), Second (2000),
        // Third (3000).
        ChatSteps.storeText(kidId, "parent", "Second", 2000);
        ChatSteps.storeText(kidId, "kid", "Third", 3000);
        ChatSteps.storeText(kidId, "kid", "First", 1000);
        AppRunner.await(() -> ChatSteps.count(chat) == 3);
        // Once messages exist, the empty-state layout is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.emptyChatLayout).getVisibility());
        assertEquals(Arrays.asList("First", "Second", "Third"),
                Arrays.asList(text(rows(chat).get(0)), text(rows(chat).get(1)), text(rows(chat).get(2))));
    }

    @Test
    public void sendsNonBlankTextOnly() {
        Activity chat = ChatSteps.openKidChat(kidId);
        EditText input = chat.findViewById(R.id.messageEditText);
        View send = chat.findViewById(R.id.sendButton);
        // Three spaces count as blank: send stays disabled and the mic stays visible. The click is
        // still made, to prove it stores nothing.
        AppRunner.type(chat, R.id.messageEditText, "   ");
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.micButton).getVisibility());
        AppRunner.click(send);

        // Non-blank text enables send and swaps the mic button out.
        AppRunner.type(chat, R.id.messageEditText, "Hello elf");
        assertTrue(send.isEnabled());
        assertEquals(View.GONE, chat.findViewById(R.id.micButton).getVisibility());
        AppRunner.click(send);

        // Only the non-blank text is stored and shown.
        AppRunner.await(() -> ChatSteps.count(chat) == 1);
        assertEquals("Hello elf", text(rows(chat).get(0)));
        // Exactly one stored message shows that the earlier blank click stored nothing.
        assertEquals(1, stored(kidId).size());
        ChatMessage message = stored(kidId).get(0);
        assertEquals(Arrays.asList("Hello elf", "text", "kid"),
                Arrays.asList(message.getPayload().getText(), message.getPayload().getType(), message.getSender()));
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void sendsPictureFromGallery() throws Exception {
        Activity chat = ChatSteps.openKidChat(kidId);
        ChatSteps.sendPicture(chat);

        AppRunner.await(() -> ChatSteps.count(chat) == 1);
        assertNotNull(rows(chat).get(0).findViewById(R.id.image_view));
        ChatMessage message = stored(kidId).get(0);
        assertEquals("image", message.getPayload().getType());
        assertEquals("kid", message.getSender());
        // The payload path is a URI; its path part must name an existing .png file.
        File upload = new File(Uri.parse(message.getPayload().getPath()).getPath());
        assertTrue(upload.getPath(), upload.isFile() && upload.getName().endsWith(".png"));
    }

    @Test
    public void recordsAndSendsVoice() throws Exception {
        Activity chat = ChatSteps.openKidChat(kidId);
        // sendVoice returns the recorded bytes, which must match the uploaded file byte for byte.
        byte[] voice = ChatSteps.sendVoice(chat);

        AppRunner.await(() -> ChatSteps.count(chat) == 1);
        ChatMessage message = stored(kidId).get(0);
        assertEquals(Arrays.asList("audio", "kid"), Arrays.asList(message.getPayload().getType(), message.getSender()));
        assertArrayEquals(voice, java.nio.file.Files.readAllBytes(
                new File(Uri.parse(message.getPayload().getPath()).getPath()).toPath()));
    }

    @Test
    public void tappingElfTextSpeaksItAlsoAfterVoiceDataInstall() {
        // Stored before opening, so the message is part of the chat's first load.
        ChatSteps.storeText(kidId, "parent", "Ho ho ho", 1000);
        Activity chat = ChatSteps.openKidChat(kidId);
        AppRunner.await(() -> ChatSteps.count(chat) == 1);

        // The engine starts without voice data, so the chat asks to install it; then it sets up a new engine.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the engine's init callback with SUCCESS; since no language is available yet, the
        // chat responds by starting the install-data activity for a result.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowActivity.IntentForResult install = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.intent.getAction());
        // Makes US English available before the result is delivered, so the engine built
        // afterwards finds voice data.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(chat).receiveResult(install.intent, Activity.RESULT_OK, null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A different instance shows that the chat built a new engine after the install result.
        assertNotSame(first, engine);

        // Tapping the elf's text speaks it through the newest engine, not the first one.
        AppRunner.click(rows(chat).get(0).findViewById(R.id.messageLayout));
        assertEquals("Ho ho ho", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void wrongPinShowsErrorAndParentsPinOpensAdultChat() {
        Activity chat = ChatSteps.openKidChat(kidId);
        // A PIN typed before the parent's PIN has loaded is dropped; it loads along with the chat.
        AppRunner.await(() -> chat.findViewById(R.id.emptyChatLayout).getVisibility() == View.VISIBLE);
        AppRunner.click(chat.findViewById(R.id.goToAdultChatButton));
        // The button shows the PIN pad instead of leaving the screen.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.passwordViewLayout).getVisibility());

        // 9999 is not the parent's PIN, so the error string shows and no activity is started.
        enterPin(chat, "9999");
        AppRunner.await(() -> AppRunner.shows(chat, chat.getString(R.string.pin_code_error)));
        assertNull(shadowOf(chat).peekNextStartedActivity());

        // The correct PIN starts the adult chat with the same kid id and finishes this chat.
        enterPin(chat, TestApp.PIN);
        Intent next = AppRunner.expectStarted(chat, AdultChatActivity.class);
        assertEquals(kidId, next.getStringExtra("EXTRA_KID_ID"));
        assertTrue(chat.isFinishing());
    }

    /** Types the PIN on the PIN pad's digit buttons. */
    private static void enterPin(Activity chat, String pin) {
        for (char digit : pin.toCharArray()) {
            // AppRunner.find picks the pad button whose text is this digit; settle runs once after
            // all digits.
            AppRunner.find(chat.findViewById(R.id.pinLockView), String.valueOf(digit)).performClick();
        }
        AppRunner.settle();
    }
}
