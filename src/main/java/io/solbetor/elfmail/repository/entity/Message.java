/*
 * Defines the message table: each row belongs to an elf through owner_id and carries its text and
 * Uri content inline. It also holds a send time, a flag for whether the child wrote it, and a job
 * id that starts at -1. isInFuture compares the send time with the clock at call time, and
 * equality and hashing ignore the job id.
 */
package io.solbetor.elfmail.repository.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Deleting an elf row also deletes every message whose owner_id names it; the index on owner_id
 * serves that cascade and lookups by owner.
 */
@Entity(tableName = "message",
        foreignKeys = @ForeignKey(entity = Elf.class,
                parentColumns = "elf_id",
                childColumns = "owner_id",
                onDelete = ForeignKey.CASCADE),
        indices = {@Index("owner_id")})
public class Message {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "message_id")
    private int mMessageId;

    // The prefix is joined to the Content column names as is, so the columns become "contenttext"
    // and "contenturi" in this table.
    @Embedded(prefix = "content")
    private Content mContent;

    // Needs a Date converter such as DateTypeConverter, which stores milliseconds since the epoch.
    @ColumnInfo(name = "sent_at")
    private Date mSentAt;

    @ColumnInfo(name = "owner_id")
    private int mOwnerId;

    @ColumnInfo(name = "is_child_message")
    private boolean mIsChildMessage;

    @ColumnInfo(name = "job_id")
    private int mJobId;

    public Message(int ownerId, @NonNull Content content,
            @NonNull Date sentAt, boolean isChildMessage) {
        mOwnerId = ownerId;
        mContent = content;
        mSentAt = sentAt;
        mIsChildMessage = isChildMessage;
        // Every new message starts with job id -1 until setJobId assigns another.
        mJobId = -1;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public Date getSentAt() {
        return mSentAt;
    }

    public void setSentAt(Date sentAt) {
        mSentAt = sentAt;
    }

    public Content getContent() {
        return mContent;
    }

    public void setContent(Content content) {
        mContent = content;
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(int ownerId) {
        mOwnerId = ownerId;
    }

    public boolean isChildMessage() {
        return mIsChildMessage;
    }

    public void setIsChildMessage(boolean isChildMessage) {
        mIsChildMessage = isChildMessage;
    }

    public int getJobId() {
        return mJobId;
    }

    public void setJobId(int jobId) {
        mJobId = jobId;
    }

    // Strictly later than now, so a message stamped with the current millisecond is not in the
    // future. This relies on a non-null send time, which the constructor expects.
    public boolean isInFuture() {
        return mSentAt.after(new Date());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Message message = (Message) o;

        // The job id is left out here and in hashCode, so two messages that differ only in job id
        // compare equal and hash alike.
        if (mMessageId != message.mMessageId) {
            return false;
        }
        if (mOwnerId != message.mOwnerId) {
            return false;
        }
        if (mIsChildMessage != message.mIsChildMessage) {
            return false;
        }
        if (mSentAt != null ? !mSentAt.equals(message.mSentAt) : message.mSentAt != null) {
            return false;
        }
        return mContent != null ? mContent.equals(message.mContent) : message.mContent == null;

    }

    @Override
    public int hashCode() {
        int result = mMessageId;
        result = 31 * result + (mSentAt != null ? mSentAt.hashCode() : 0);
        result = 31 * result + (mContent != null ? mContent.hashCode() : 0);
        result = 31 * result + mOwnerId;
        result = 31 * result + (mIsChildMessage ? 1 : 0);
        return result;
    }
}
