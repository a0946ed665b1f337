/*
 * Exercises the parent's chat screen for the single kid made in setUp, then follows its button
 * into the kid chat to check that the other side shows the same result. Each test opens the adult
 * chat through openAdultChat and acts on it with AppRunner. It checks both the messages stored for
 * the kid, read through ChatSteps.stored, and the rows the screen renders. Every check that
 * depends on delivery waits with AppRunner.await, since sending and loading finish asynchronously.
 * One test sends text, picture and voice; the other deletes a message and checks that only one
 * backend call ran.
 */
package io.solbetor.elfmail.chat.adult;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.chat.ChatSteps;
import io.solbetor.elfmail.chat.kid.KidChatActivity;
import io.solbetor.elfmail.firestore.model.ChatMessage;

import static io.solbetor.elfmail.chat.ChatSteps.rows;
import static io.solbetor.elfmail.chat.ChatSteps.stored;
import static io.solbetor.elfmail.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AdultChatTest {
    /**
     * Id of the only kid created in setUp; both chats are opened for it and stored messages are
     * read by it.
     */
    private String kidId;

    @Before
    public void setUp() {
        TestApp.reset();
        // parentWithKids returns the new kids' ids; with a count of 1, index 0 is the only one.
        kidId = TestApp.parentWithKids(1, TestApp.PIN).get(0);
    }

    @Test
    public void parentSendsTextPictureAndVoiceAsElfThatKidChatShows() throws Exception {
        Activity chat = openAdultChat();
        // Waits until the chat has loaded with no messages, so the store counts below start from
        // zero.
        AppRunner.await(() -> chat.findViewById(R.id.emptyChatLayout).getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.adult_zone_title),
                ((TextView) chat.findViewById(R.id.emptyZoneNameTextView)).getText().toString());

        AppRunner.type(chat, R.id.messageEditText, "Hello from the elf");
        AppRunner.click(chat.findViewById(R.id.sendButton));
        // Each send is awaited in the store before the next one starts, so the stored order is
        // text, image, audio, which the list comparison below relies on.
        AppRunner.await(() -> stored(kidId).size() == 1);
        ChatSteps.sendPicture(chat);
        AppRunner.await(() -> stored(kidId).size() == 2);
        ChatSteps.sendVoice(chat);
        // The last wait counts rendered rows instead, so it also proves that all three messages
        // reached the list.
        AppRunner.await(() -> ChatSteps.count(chat) == 3);
        List<String> sent = new ArrayList<>();
        for (ChatMessage message : stored(kidId)) {
            // Each entry is the sender and the payload type joined by a space, for example "parent
            // text".
            sent.add(message.getSender() + " " + message.getPayload().getType());
        }
        assertEquals(Arrays.asList("parent text", "parent image", "parent audio"), sent);

        // goToKidChat also checks that the kid id is passed on to the kid chat.
        Activity kidChat = goToKidChat(chat);
        AppRunner.await(() -> ChatSteps.count(kidChat) == 3);
        List<View> rows = rows(kidChat);
        assertEquals("Hello from the elf", text(rows.get(0)));
        // On the kid side, a parent's text row carries the elf portrait.
        assertNotNull(rows.get(0).findViewById(R.id.elfPortraitImageView));
        assertNotNull(rows.get(1).findViewById(R.id.image_view));
        assertNotNull(rows.get(2).findViewById(R.id.playImageView));
    }

    @Test
    public void deletingMessageRemovesItFromBothChatsWithOneBackendCall() {
        // The last argument orders the messages: 1000 puts the kid's message in row 0 and 2000
        // puts the parent's message in row 1.
        ChatSteps.storeText(kidId, "kid", "Keep me", 1000);
        ChatSteps.storeText(kidId, "parent", "Delete me", 2000);
        Activity chat = openAdultChat();
        AppRunner.await(() -> ChatSteps.count(chat) == 2);

        // A long click on row 1, the parent's message, opens the message menu whose delete and
        // confirm items are clicked next.
        rows(chat).get(1).findViewById(R.id.messageLayout).performLongClick();
        AppRunner.settle();
        // Collects every banner shown from here on; an empty list at the end means no error banner
        // appeared, so delete reached the backend once.
        List<String> banners = AppRunner.recordBanners(chat);
        ChatSteps.clickInDialog(R.id.deleteTextView);
        ChatSteps.clickInDialog(R.id.yesTextView);

        // The backend refuses to delete a message that is gone, so a second call would show an error.
        // Once the list follows and the progress hides, the delete has answered.
        View progress = chat.findViewById(R.id.progressBar);
        // All three must hold together: one row left, one stored message left, and the progress
        // bar hidden.
        AppRunner.await(() -> ChatSteps.count(chat) == 1 && stored(kidId).size() == 1 && progress.getVisibility() != View.VISIBLE);
        AppRunner.settle();
        assertEquals("deleteMessage ran more than once", List.of(), banners);
        assertEquals("Keep me", text(rows(chat).get(0)));

        Activity kidChat = goToKidChat(chat);
        AppRunner.await(() -> ChatSteps.count(kidChat) == 1);
        assertEquals("Keep me", text(rows(kidChat).get(0)));
    }

    /**
     * Starts the app first, then launches the adult chat directly with an intent built for kidId.
     */
    private Activity openAdultChat() {
        AppRunner.start();
        return AppRunner.launch(new AdultChatActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .addKidId(kidId).build());
    }

    /**
     * Clicks the chat's button, checks that the started intent targets KidChatActivity with this
     * kid's id, and launches that same intent.
     */
    private Activity goToKidChat(Activity chat) {
        AppRunner.click(chat.findViewById(R.id.goToKidsChatButton));
        Intent next = AppRunner.expectStarted(chat, KidChatActivity.class);
        assertEquals(kidId, next.getStringExtra("EXTRA_KID_ID"));
        return AppRunner.launch(next);
    }
}
