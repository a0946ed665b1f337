/*
 * Checks and requests runtime permissions, opens the system contact picker and reads a picked
 * contact's name and phone number. Requests use PERMISSIONS_REQUEST and the picker uses
 * REQUEST_CODE_PICK_CONTACTS, so results arrive through the permission and activity-result
 * callbacks under those codes. A contact request made without READ_CONTACTS only asks for it, so
 * the caller must repeat the request after the grant to open the picker. The Uri the picker
 * returns then goes to retrievePhoneContact.
 */
package io.solbetor.elfmail.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.solbetor.common.base.Preconditions;
import io.solbetor.common.rx.tuples.RxPair;

public final class PermissionsUtil {

    /**
     * Permissions Request
     */
    public static final int PERMISSIONS_REQUEST = 12;

    /**
     * Request code for contact retrieval
     */
    public static final int REQUEST_CODE_PICK_CONTACTS = 1;

    private static final String SPACED_EQUALS = " = ";

    private PermissionsUtil() {
        throw new AssertionError("Initializing utility class.");
    }

    /**
     * Checks every permission, since &= does not short-circuit, and returns true only when all are
     * granted; an empty array returns true.
     */
    public static boolean areAllPermissionsGranted(@NonNull Context context, String[] permissions) {
        Preconditions.checkNotNull(context, "context");

        boolean areAllGranted = true;

        for (String permission : permissions) {
            areAllGranted &= (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return areAllGranted;
    }

    public static boolean isPermissionGranted(@NonNull Context context, String permission) {
        Preconditions.checkNotNull(context, "context");
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionsActivity(@NonNull Activity activity, String[] permissions) {
        Preconditions.checkNotNull(activity, "activity");
        ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST);
    }

    public static void requestPermissionsFragment(@NonNull Fragment fragment, String[] permissions) {
        Preconditions.checkNotNull(fragment, "activity");
        fragment.requestPermissions(permissions, PERMISSIONS_REQUEST);
    }

    public static void requestContactAccessActivity(@NonNull Activity activity) {
        Preconditions.checkNotNull(activity, "activity");

        // Without the permission this only requests it and returns; the picker opens on a later
        // call once the permission is granted.
        if (!isPermissionGranted(activity, Manifest.permission.READ_CONTACTS)) {
            requestPermissionsActivity(activity, new String[]{Manifest.permission.READ_CONTACTS});
        } else {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    REQUEST_CODE_PICK_CONTACTS);
        }
    }

    /**
     * Uses the fragment's activity as the context for the check, and the fragment receives both
     * the permission result and the picker result.
     */
    public static void requestContactsAccessFragment(@NonNull Fragment fragment) {
        Preconditions.checkNotNull(fragment, "fragment");

        if (!isPermissionGranted(fragment.getActivity(), Manifest.permission.READ_CONTACTS)) {
            requestPermissionsFragment(fragment, new String[]{Manifest.permission.READ_CONTACTS});
        } else {
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    REQUEST_CODE_PICK_CONTACTS);
        }
    }

    /**
     * Returns a (name, number) pair only when both are found. A null Uri, an empty result, a
     * contact flagged as having no phone number or a failed number lookup each give null. Any
     * cursor opened here is closed before returning.
     */
    @Nullable
    public static RxPair<String, String> retrievePhoneContact(@Nullable Uri contactData, ContentResolver contentResolver) {
        if (contactData == null) {
            return null;
        }

        final String phoneNumber;
        final String name;

        // Query the picked contact and read its name and first phone number
        final Cursor cursor = contentResolver.query(contactData, null, null, null, null);


        // moveToNext from the initial position lands on the first row, so only the first matching
        // contact is read.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            final String contactId =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            int hasPhone = cursor.getInt(
                    cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER holds 0 or 1; only 1 triggers the second query against the phone
            // table.
            if (hasPhone > 0) {
                phoneNumber = getPhoneNumberFromCursor(contactId, contentResolver);
            } else {
                phoneNumber = null;
            }
        } else {
            phoneNumber = null;
            name = null;
        }

        if (name != null && phoneNumber != null) {
            // The cursor is non-null here because name gets a non-null value only inside the
            // branch that checked the cursor.
            cursor.close();
            return new RxPair<>(name, phoneNumber);
        }

        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    @Nullable
    private static String getPhoneNumberFromCursor(String contactId, ContentResolver contentResolver) {
        // Selects phone rows whose CONTACT_ID equals contactId; for example, id 42 appends " = 42"
        // to the column name. Only the first row's number is returned, so a contact with several
        // numbers yields one of them.
        final Cursor innerCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + SPACED_EQUALS + contactId,
                null, null);

        if (innerCursor != null && innerCursor.moveToNext()) {
            final String number = innerCursor.getString(
                    innerCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            innerCursor.close();
            return number;
        }

        if (innerCursor != null) {
            innerCursor.close();
        }

        return null;
    }
}
