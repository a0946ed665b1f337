/*
 * Lets Room store a Date as a Long of milliseconds since the epoch and read it back, passing null
 * through in both directions. The private constructor throws, so the class is never instantiated.
 */
package io.solbetor.elfmail.repository.typeconverter;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import java.util.Date;

public final class DateTypeConverter {

    private DateTypeConverter() {
        throw new AssertionError("Initializing utility class.");
    }

    @Nullable
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @Nullable
    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
