/*
 * Room row for the listener; id defaults to 1 and kidCollection may be null.
 */
package io.solbetor.elfmail.repository.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Listener(
        @PrimaryKey val id:Int = 1,
        val kidCollection:String?,
        val listeners: String,
        val parent:String)
