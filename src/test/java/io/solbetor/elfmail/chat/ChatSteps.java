package io.solbetor.elfmail.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.chat.kid.KidChatActivity;
import io.solbetor.elfmail.firestore.model.ChatMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the chat tests: the kid's chat, its stored messages, and sending media. */
public final class ChatSteps {
    private static final String PICTURES = "io.solbetor.elfmail.test.pictures";
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    private ChatSteps() {
    }

    /**
     * Starts the app (which saves the listeners and lands on the kid zone of the parent's only kid,
     * Anna) and opens the kid's chat there once the kid has loaded.
     */
    public static Activity openKidChat(String kidId) {
        Activity zone = TestApp.loadedKidZone(AppRunner.start(), "Jingle");
        AppRunner.click(zone.findViewById(R.id.viewMessagesButton));
        Intent chat = AppRunner.expectStarted(zone, KidChatActivity.class);
        assertEquals(kidId, chat.getStringExtra("EXTRA_KID_ID"));
        return AppRunner.launch(chat);
    }

    /** The path of the kid's messages collection, as the backend gives it. */
    public static String messagesPath(String kidId) {
        return (String) TestApp.kidListeners().get(kidId).get("messages");
    }

    /** Stores a text message in the kid's chat on the backend. */
    public static void storeText(String kidId, String sender, String text, long time) {
        ChatMessage message = new ChatMessage(null, new ChatMessage.PayLoad(text, "", "text"), sender, "sent", new Date(time));
        String path = messagesPath(kidId);
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        store.runTransaction(transaction -> transaction.set(store.collection(path).document(), message));
    }

    /** The kid's messages on the backend, oldest first. */
    public static List<ChatMessage> stored(String kidId) {
        List<ChatMessage> messages = new ArrayList<>();
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection(messagesPath(kidId))
                .orderBy("timestamp").get().getResult().getDocuments()) {
            messages.add(document.toObject(ChatMessage.class));
        }
        return messages;
    }

    /** How many messages the chat's list shows. */
    public static int count(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.messageRecyclerView);
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    /** The message rows the chat shows, each scrolled into view to read it. */
    public static List<View> rows(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.messageRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int position = 0; position < count(chat); position++) {
            list.scrollToPosition(position);
            AppRunner.settle();
            rows.add(list.findViewHolderForAdapterPosition(position).itemView);
        }
        return rows;
    }

    /** The text of a text row. */
    public static String text(View row) {
        return ((TextView) row.findViewById(R.id.chatTitleTextView)).getText().toString();
    }

    /** Clicks a view in the dialog shown last. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        AppRunner.click(dialog.findViewById(id));
    }

    /** Picks a PNG in the gallery through the chat's attach button. */
    public static void sendPicture(Activity chat) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.click(chat.findViewById(R.id.sendMoreButton));
        clickInDialog(R.id.send_gallery);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Pictures.file = write(new File(chat.getFilesDir(), "gallery/picture"), PNG);
        Robolectric.buildContentProvider(Pictures.class).create(PICTURES);
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PICTURES + "/1")));
        AppRunner.settle();
    }

    /** Records a voice message through the chat's mic button and sends it; returns the recorded bytes. */
    public static byte[] sendVoice(Activity chat) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long now = System.currentTimeMillis();
        DateTimeUtils.setCurrentMillisFixed(now);
        try {
            AppRunner.click(chat.findViewById(R.id.micButton));
            clickInDialog(R.id.record_start);
            // Robolectric's recorder writes nothing: the test speaks into the file the recorder was given.
            byte[] voice = ("voice " + now).getBytes();
            write(new File(Environment.getExternalStorageDirectory(), now + ".aac"), voice);
            clickInDialog(R.id.record_start);
            clickInDialog(R.id.record_send);
            return voice;
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        return file;
    }

    /** A gallery: serves one PNG file. */
    public static class Pictures extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }
}
