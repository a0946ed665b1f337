/*
 * Stand-in for the app's Cloud Functions backend: each callable the app calls, carried out at once
 * on the Firestore stand-in for the user signed in to the Auth stand-in. Where it keeps things:
 *   parents/{uid}                        Parent: kids (kid ids), pinCode, fcmTokens
 *   parents/{uid}/kids/{kidID}           Kid: elfCode, elfName, kidID, name, parentID, rating
 *   parents/{uid}/kids/{kidID}/messages  the kid's ChatMessage documents
 *   listeners/{uid}                      the paths fetchListeners last gave
 *   images/{uid}/{kidID}, audio/{uid}/{kidID}  the kid's folders in the Storage stand-in
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a callable's name and data into one synchronous run against the Firestore stub for the
 * signed-in user. Unknown names and calls with no signed-in user are refused first; the data is
 * then decoded to plain maps and lists, and each function does all its reads and writes inside a
 * single stub transaction, so a failure leaves the store unchanged.
 */
final class CallableBackend {

    private static final List<String> FUNCTION_NAMES = Arrays.asList("createKid", "updateKid", "deleteKid",
            "fetchListeners", "setPinCode", "deleteMessage", "migrateRealmData");
    private static final long DEFAULT_RATING = 5;

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final String uid;

    private CallableBackend(String uid) {
        this.uid = uid;
    }

    static Object call(String name, Object data) throws Exception {
        if (!FUNCTION_NAMES.contains(name)) {
            throw new FirebaseFunctionsException("NOT_FOUND: there is no function named " + name);
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new FirebaseFunctionsException("UNAUTHENTICATED: " + name + " needs a signed-in user");
        }
        Map<String, Object> arguments = map(decode(data));
        CallableBackend backend = new CallableBackend(user.getUid());
        switch (name) {
            case "createKid":
                return backend.createKid(arguments);
            case "updateKid":
                return backend.updateKid(arguments);
            case "deleteKid":
                return backend.deleteKid(arguments);
            case "fetchListeners":
                return backend.fetchListeners();
            case "setPinCode":
                return backend.setPinCode(arguments);
            case "deleteMessage":
                return backend.deleteMessage(arguments);
            default:
                return backend.migrateRealmData(arguments);
        }
    }

    /**
     * Arguments: name, elfName, elfCode. The new kid gets a new id and a rating of 5.
     */
    private Object createKid(Map<String, Object> arguments) throws Exception {
        final String name = requireText(arguments, "name");
        final String elfName = requireText(arguments, "elfName");
        final String elfCode = requireText(arguments, "elfCode");
        return inTransaction(transaction -> {
            parentData(transaction);
            addKid(transaction, elfCode, elfName, name, DEFAULT_RATING);
            return null;
        });
    }

    /**
     * Arguments: kidID, and any of name, rating, elfName, elfCode to change.
     */
    private Object updateKid(final Map<String, Object> arguments) throws Exception {
        final String kidId = requireText(arguments, "kidID");
        return inTransaction(transaction -> {
            DocumentReference kid = existingKid(transaction, kidId);
            for (String field : Arrays.asList("name", "elfName", "elfCode")) {
                if (arguments.get(field) != null) {
                    transaction.update(kid, field, String.valueOf(arguments.get(field)));
                }
            }
            if (arguments.get("rating") != null) {
                transaction.update(kid, "rating", rating(arguments.get("rating")));
            }
            return null;
        });
    }

    /**
     * Arguments: kidID. Removes the kid, its messages and its id in the parent's kids.
     */
    private Object deleteKid(Map<String, Object> arguments) throws Exception {
        final String kidId = requireText(arguments, "kidID");
        return inTransaction(transaction -> {
            DocumentReference kid = existingKid(transaction, kidId);
            // The store stays locked during the transaction, so this list is current.
            Task<QuerySnapshot> messages = firestore.collection(messagesPath(kidId)).get();
            for (DocumentSnapshot message : messages.getResult().getDocuments()) {
                transaction.delete(firestore.document(messagesPath(kidId) + "/" + message.getId()));
            }
            transaction.delete(kid);
            // This read of the parent comes after the deletes above in the same transaction; the
            // Transaction stub allows that, while Firestore's own transactions require every read
            // to come before any write.
            List<Object> kids = list(parentData(transaction).get("kids"));
            kids.remove(kidId);
            transaction.update(firestore.document(parentPath()), "kids", kids);
            return null;
        });
    }

    /**
     * Gives the paths the app listens to: kidCollection, kids (by kid id: audioBucket,
     * imageBucket, messages, profile), listeners and parent. Also keeps them at listeners/{uid}.
     */
    private Object fetchListeners() throws Exception {
        return inTransaction(transaction -> {
            Map<String, Object> kids = new LinkedHashMap<>();
            for (Object kidId : list(parentData(transaction).get("kids"))) {
                String id = String.valueOf(kidId);
                if (!transaction.get(firestore.document(kidPath(id))).exists()) {
                    continue;
                }
                Map<String, Object> kid = new HashMap<>();
                kid.put("audioBucket", "audio/" + uid + "/" + id);
                kid.put("imageBucket", "images/" + uid + "/" + id);
                kid.put("messages", messagesPath(id));
                kid.put("profile", kidPath(id));
                kids.put(id, kid);
            }
            Map<String, Object> listeners = new HashMap<>();
            listeners.put("kidCollection", kidsPath());
            listeners.put("kids", kids);
            listeners.put("listeners", "listeners/" + uid);
            listeners.put("parent", parentPath());
            transaction.set(firestore.document("listeners/" + uid), listeners);
            return listeners;
        });
    }

    /**
     * Arguments: pinCode.
     */
    private Object setPinCode(Map<String, Object> arguments) throws Exception {
        final String pinCode = requireText(arguments, "pinCode");
        return inTransaction(transaction -> {
            parentData(transaction);
            transaction.update(firestore.document(parentPath()), "pinCode", pinCode);
            return null;
        });
    }

    /**
     * Arguments: kidID, messageID. A message that does not exist (any more) is refused.
     */
    private Object deleteMessage(Map<String, Object> arguments) throws Exception {
        final String kidId = requireText(arguments, "kidID");
        final String messageId = requireText(arguments, "messageID");
        return inTransaction(transaction -> {
            existingKid(transaction, kidId);
            DocumentReference message = firestore.document(messagesPath(kidId) + "/" + messageId);
            if (!transaction.get(message).exists()) {
                throw new FirebaseFirestoreException("NOT_FOUND: there is no message " + messageId);
            }
            transaction.delete(message);
            return null;
        });
    }

    /**
     * Arguments: chats (each a kid with elfCode, elfName, id, name, rating, and its messages with
     * payload, sender, status and timestamp in milliseconds) and pinCode. Each kid and message is
     * added with a new id; a non-empty pinCode is set.
     */
    private Object migrateRealmData(final Map<String, Object> arguments) throws Exception {
        return inTransaction(transaction -> {
            parentData(transaction);
            for (Object chatValue : list(arguments.get("chats"))) {
                Map<String, Object> chat = map(chatValue);
                Map<String, Object> kid = map(chat.get("kid"));
                String kidId = addKid(transaction, text(kid.get("elfCode")), text(kid.get("elfName")),
                        text(kid.get("name")), kid.get("rating") == null ? DEFAULT_RATING : rating(kid.get("rating")));
                for (Object messageValue : list(chat.get("messages"))) {
                    Map<String, Object> message = map(messageValue);
                    Map<String, Object> payload = map(message.get("payload"));
                    Map<String, Object> storedPayload = new HashMap<>();
                    storedPayload.put("text", text(payload.get("text")));
                    storedPayload.put("path", text(payload.get("path")));
                    storedPayload.put("type", text(payload.get("type")));
                    Map<String, Object> storedMessage = new HashMap<>();
                    storedMessage.put("payload", storedPayload);
                    storedMessage.put("sender", text(message.get("sender")));
                    storedMessage.put("status", text(message.get("status")));
                    Object timestamp = message.get("timestamp");
                    storedMessage.put("timestamp", timestamp instanceof Number ? new Date(((Number) timestamp).longValue()) : new Date());
                    transaction.set(firestore.collection(messagesPath(kidId)).document(), storedMessage);
                }
            }
            String pinCode = text(arguments.get("pinCode"));
            if (!pinCode.isEmpty()) {
                transaction.update(firestore.document(parentPath()), "pinCode", pinCode);
            }
            return null;
        });
    }

    private String addKid(Transaction transaction, String elfCode, String elfName, String name, long rating) {
        DocumentReference kid = firestore.collection(kidsPath()).document();
        Map<String, Object> data = new HashMap<>();
        data.put("elfCode", elfCode);
        data.put("elfName", elfName);
        data.put("kidID", kid.getId());
        data.put("name", name);
        data.put("parentID", uid);
        data.put("rating", rating);
        transaction.set(kid, data);
        transaction.update(firestore.document(parentPath()), "kids", FieldValue.arrayUnion(kid.getId()));
        return kid.getId();
    }

    /**
     * The parent's data, first creating the parent document (no kids, no PIN, no tokens) if needed.
     */
    private Map<String, Object> parentData(Transaction transaction) {
        DocumentReference parent = firestore.document(parentPath());
        DocumentSnapshot snapshot = transaction.get(parent);
        if (snapshot.exists()) {
            return snapshot.getData();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("kids", new ArrayList<String>());
        data.put("pinCode", "");
        data.put("fcmTokens", new ArrayList<String>());
        transaction.set(parent, data);
        return data;
    }

    private DocumentReference existingKid(Transaction transaction, String kidId) throws FirebaseFirestoreException {
        DocumentReference kid = firestore.document(kidPath(kidId));
        if (!transaction.get(kid).exists()) {
            throw new FirebaseFirestoreException("NOT_FOUND: there is no kid " + kidId);
        }
        return kid;
    }

    /**
     * The Firestore stand-in runs a transaction at once, so its Task is complete on return.
     */
    private <T> T inTransaction(Transaction.Function<T> function) throws Exception {
        Task<T> task = firestore.runTransaction(function);
        if (!task.isSuccessful()) {
            // The exception passes to the caller as thrown, so a missing kid or message arrives as
            // a FirebaseFirestoreException; the Cloud Functions client instead reports a
            // function's failure as a FirebaseFunctionsException.
            throw task.getException();
        }
        return task.getResult();
    }

    private String parentPath() {
        return "parents/" + uid;
    }

    private String kidsPath() {
        return parentPath() + "/kids";
    }

    private String kidPath(String kidId) {
        return kidsPath() + "/" + kidId;
    }

    private String messagesPath(String kidId) {
        return kidPath(kidId) + "/messages";
    }

    private static String requireText(Map<String, Object> arguments, String key) throws FirebaseFunctionsException {
        if (arguments.get(key) == null) {
            throw new FirebaseFunctionsException("INVALID_ARGUMENT: " + key + " is missing");
        }
        return String.valueOf(arguments.get(key));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static long rating(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private static List<Object> list(Object value) {
        return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : new ArrayList<Object>();
    }

    /**
     * Turns the call's data into plain maps and lists, as it would arrive after travelling as JSON.
     */
    private static Object decode(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                list.add(decode(array.get(index)));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), decode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(decode(element));
            }
            return list;
        }
        return value;
    }
}
