/*
 * Groups listener strings: shared collection, listener and parent fields plus a nullable map of
 * per-kid audio, image, message and profile strings.
 */
package io.solbetor.elfmail.firestore.model

data class FirestoreListeners(
    val kidCollection:String,
    val kids:Map<String,KidListener>?,
    val listeners: String,
    val parent: String){

    data class KidListener(
        val audioBucket: String,
        val imageBucket:String,
        val messages: String,
        val profile:String)
}
