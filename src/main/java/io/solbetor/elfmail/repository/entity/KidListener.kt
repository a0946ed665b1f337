/*
 * Room row for one kid listener, keyed by a string id, with mutable string columns.
 */
package io.solbetor.elfmail.repository.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class KidListener(
        @PrimaryKey val id:String,
        var audioBucket :String,
        var imageBucket :String,
        var messages :String,
        var profile :String
)
