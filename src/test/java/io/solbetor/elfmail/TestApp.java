package io.solbetor.elfmail;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.solbetor.elfmail.chat.ChatSteps;
import io.solbetor.elfmail.firestore.model.ChatMessage;
import io.solbetor.elfmail.kidzone.KidZoneActivity;
import io.solbetor.elfmail.repository.db.ElfDatabase;
import io.solbetor.elfmail.repository.entity.Content;
import io.solbetor.elfmail.repository.entity.Elf;
import io.solbetor.elfmail.repository.entity.Message;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;

/**
 * Test setup: a fresh device and backend for each test, and a parent account with kids made on the
 * backend stand-in the way the app's own calls make them.
 */
public final class TestApp {
    /** The PIN the tests' parents choose. */
    public static final String PIN = "1234";

    private TestApp() {
    }

    /** Clears what the stand-ins and libraries keep in static fields across Robolectric's tests. */
    public static void reset() {
        for (Class<?> type : new Class<?>[]{FirebaseAuth.class, FirebaseFirestore.class,
                FirebaseInstanceId.class, FirebaseRemoteConfig.class, JobManager.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Glide.tearDown();
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        // The application made its JobManager, cleared above, before this ran: its start runs again
        // so that this test's JobManager is its own, with the job creator the app registers.
        Timber.uprootAll();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Creates an account on the sign-in stand-in and leaves it signed in. */
    public static void signUp(String email, String password) {
        done(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password));
    }

    /**
     * Signs up a parent with the kid Anna (elf Jingle, number 1), with Ben (Holly, 3) as well when two
     * are asked for, and sets the PIN unless it is null; returns the kids' ids in that order.
     */
    public static List<String> parentWithKids(int count, String pin) {
        signUp("parent@example.com", "secret1");
        List<String> ids = new ArrayList<>();
        ids.add(createKid("Anna", "Jingle", 1));
        if (count > 1) {
            ids.add(createKid("Ben", "Holly", 3));
        }
        if (pin != null) {
            setPin(pin);
        }
        return ids;
    }

    /** The kid zone once its kid has loaded, told by one of these elves' names in the title. */
    public static Activity loadedKidZone(Activity zone, String... elfNames) {
        assertEquals(KidZoneActivity.class, zone.getClass());
        TextView title = zone.findViewById(R.id.toolbarTitleTextView);
        List<String> expected = new ArrayList<>();
        for (String elfName : elfNames) {
            expected.add(zone.getString(R.string.kid_zone_title_elf_name, elfName));
        }
        AppRunner.await(() -> expected.contains(title.getText().toString()));
        return zone;
    }

    /** Fills the local database of an older install with these elves, each with a kid's "Hi elf" and a parent's "Hello kid". */
    public static void legacyElves(Elf... elves) throws Exception {
        ElfDatabase database = ApplicationElfMail.getElfApplication(RuntimeEnvironment.getApplication()).getElfDatabase();
        AppRunner.offMainThread(() -> {
            for (Elf elf : elves) {
                database.getElfDao().insert(elf);
            }
            for (Elf elf : database.getElfDao().getAll()) {
                database.getElfMessageDao().insert(new Message(elf.getElfId(), new Content("Hi " + elf.getElfName(), null), new Date(1000), true));
                database.getElfMessageDao().insert(new Message(elf.getElfId(), new Content("Hello " + elf.getKidName(), null), new Date(2000), false));
            }
            return null;
        });
    }

    /**
     * The signed-in parent's kids on the backend as name=elfName elfCode [sender: text, ...], once
     * the local elf and message tables are empty.
     */
    public static String migratedChats() throws Exception {
        ElfDatabase database = ApplicationElfMail.getElfApplication(RuntimeEnvironment.getApplication()).getElfDatabase();
        assertEquals(0, (int) AppRunner.offMainThread(() -> {
            try (Cursor messages = database.query("SELECT COUNT(*) FROM message", null)) {
                messages.moveToFirst();
                return database.getElfDao().countElves() + messages.getInt(0);
            }
        }));
        Map<String, String> chats = new TreeMap<>();
        for (String kidId : kidIds()) {
            Map<String, Object> kid = kid(kidId);
            List<String> texts = new ArrayList<>();
            for (ChatMessage message : ChatSteps.stored(kidId)) {
                texts.add(message.getSender() + ": " + message.getPayload().getText());
            }
            chats.put((String) kid.get("name"), kid.get("elfName") + " " + kid.get("elfCode") + " " + texts);
        }
        return chats.toString();
    }

    /** Calls a backend function for the signed-in user and returns its result's data. */
    public static Object call(String function, Map<String, Object> data) {
        return done(FirebaseFunctions.getInstance().getHttpsCallable(function).call(data)).getData();
    }

    /** Creates a kid with its elf, as the name-your-elf screen does, and returns the kid's id. */
    public static String createKid(String name, String elfName, int elfNumber) {
        List<String> before = kidIds();
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("elfName", elfName);
        data.put("elfCode", String.valueOf(elfNumber));
        call("createKid", data);
        List<String> after = kidIds();
        after.removeAll(before);
        return after.get(0);
    }

    /** Stores the parent's PIN, as the choose-PIN screen does. */
    public static void setPin(String pin) {
        Map<String, Object> data = new HashMap<>();
        data.put("pinCode", pin);
        call("setPinCode", data);
    }

    /** The ids of the signed-in parent's kids, from the backend's listener paths. */
    public static List<String> kidIds() {
        return new ArrayList<>(kidListeners().keySet());
    }

    /** The listener paths (profile, messages...) of the signed-in parent's kids by kid id, from the backend. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> kidListeners() {
        Map<String, Object> listeners = (Map<String, Object>) call("fetchListeners", new HashMap<>());
        Map<String, Map<String, Object>> kids = (Map<String, Map<String, Object>>) listeners.get("kids");
        return kids == null ? new HashMap<>() : kids;
    }

    /** The signed-in parent's document fields on the backend stand-in. */
    public static Map<String, Object> parent() {
        return document("parents/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The fields of the signed-in parent's kid on the backend stand-in, or null if there is none. */
    public static Map<String, Object> kid(String kidId) {
        return document("parents/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/kids/" + kidId);
    }

    private static Map<String, Object> document(String path) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        return done(firestore.runTransaction(transaction -> transaction.get(firestore.document(path)))).getData();
    }

    private static <T> T done(Task<T> task) {
        if (!task.isSuccessful()) {
            throw new AssertionError("backend call failed", task.getException());
        }
        return task.getResult();
    }
}
