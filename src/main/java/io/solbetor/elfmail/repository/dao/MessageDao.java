/*
 * Room interface for the Message table: Room supplies the implementation that runs each annotated
 * statement. Messages are looked up by owner_id and can be narrowed to child or non-child
 * messages.
 */
package io.solbetor.elfmail.repository.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.solbetor.elfmail.repository.entity.Message;

import java.util.List;

@Dao
public interface MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Message message);

    @Delete
    void delete(Message... messages);

    @Update
    void update(Message... messages);

    @Query("SELECT * FROM Message WHERE owner_id IS :elfId")
    List<Message> findMessagesById(int elfId);

    /**
     * Room binds the boolean as the integer 1 or 0, so is_child_message must hold those values for
     * rows to match.
     */
    @Query("SELECT * FROM Message WHERE owner_id IS :elfId AND is_child_message == :isChild")
    List<Message> findMessagesByIdAndIsChild(int elfId, boolean isChild);

    @Query("DELETE FROM message")
    void deleteAllMessages();
}
