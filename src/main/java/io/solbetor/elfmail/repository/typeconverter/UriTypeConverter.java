/*
 * Lets Room store a Uri as its string form and rebuild it with Uri.parse on reading, passing null
 * through in both directions. The private constructor throws, so only the static methods are used.
 */
package io.solbetor.elfmail.repository.typeconverter;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

public final class UriTypeConverter {

    private UriTypeConverter() {
        throw new AssertionError("Initializing utility class.");
    }

    @Nullable
    @TypeConverter
    public static Uri toUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    @Nullable
    @TypeConverter
    public static String toString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
