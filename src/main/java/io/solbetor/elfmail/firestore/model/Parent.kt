package io.solbetor.elfmail.firestore.model

// No Args Constructor needed to use With toObject deserialisation method
data class Parent(
        val kids: MutableList<String>,
        val pinCode: String,
        val fcmTokens: MutableList<String>
) {
    /**
     * Each instance gets its own empty mutable lists, so nothing is shared.
     */
    constructor() : this(ArrayList<String>(), "", ArrayList<String>())
}
