/*
 * Models a migration request as nested data classes: a pin code plus chats, each pairing one kid
 * with its messages, each message carrying a payload. The outer class can be built with no
 * arguments.
 */
package io.solbetor.elfmail.firestore.model

data class DBMigrateRequest(
    var chats: MutableList<Chat> = mutableListOf(),
    var pinCode: String = ""
) {
    data class Chat(val kid: Kid, val messages: MutableList<Message> = mutableListOf()) {
        data class Kid(
            val elfCode: String,
            val elfName: String,
            val id: String,
            val name: String,
            val rating: Int
        )

        data class Message(
            val id: String,
            val payload: Payload,
            val sender: String,
            val status: String,
            val timestamp: Long
        ) {
            /**
             * Only text is required; type and path default to empty strings when not given.
             */
            data class Payload(val text: String, val type: String = "", val path: String = "")
        }
    }
}
