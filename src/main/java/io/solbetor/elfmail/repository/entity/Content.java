/*
 * Holds a message body as optional text and an optional Uri, stored by Room as columns of the
 * owning row rather than as a table of its own. Equality and hashing compare both values, with
 * null equal only to null.
 */
package io.solbetor.elfmail.repository.entity;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;

public class Content {

    @Nullable
    @ColumnInfo(name = "text")
    private String mText;

    /**
     * Room can persist a Uri only through a type converter; UriTypeConverter turns it into its
     * string form and back.
     */
    @Nullable
    @ColumnInfo(name = "uri")
    private Uri mUri;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Content(@Nullable String text, @Nullable Uri uri) {
        mText = text;
        mUri = uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Content content = (Content) o;

        if (mText != null ? !mText.equals(content.mText) : content.mText != null) {
            return false;
        }
        return mUri != null ? mUri.equals(content.mUri) : content.mUri == null;

    }

    @Override
    public int hashCode() {
        // A null part contributes 0, so Content(null, null) hashes to 0 * 31 + 0 = 0.
        int result = mText != null ? mText.hashCode() : 0;
        result = 31 * result + (mUri != null ? mUri.hashCode() : 0);
        return result;
    }
}
