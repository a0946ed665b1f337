/*
 * Models a Firestore chat message with a nested payload of text, path and type.
 */
package io.solbetor.elfmail.firestore.model

import com.google.firebase.firestore.Exclude
import java.util.Date

/**
 * Exclude on both accessors keeps id out of the stored fields.
 */
data class ChatMessage(@get:Exclude @set:Exclude var id: String? = null,
                       val payload: PayLoad,
                       val sender: String,
                       val status: String,
                       val timestamp: Date) {
    //No-arg const needed for firebase
    constructor() : this("", PayLoad(), "", "", Date())

    /**
     * type has no default, so the no-arg constructor passes empty strings.
     */
    data class PayLoad (
            var text: String = "",
            var path: String = "",
            var type: String
    ) {
        //No-arg const needed for firebase
        constructor() : this("", "", "")
    }
}
