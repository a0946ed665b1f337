package io.solbetor.elfmail.firestore.model

// No Args Constructor needed to use With toObject deserialisation method
data class Kid(
        var elfCode: String,
        var elfName: String,
        val kidID: String,
        var name: String,
        val parentID: String,
        var rating: Int
) {
    /**
     * Placeholder values: rating defaults to 5 and text fields are empty.
     */
    constructor() : this("", "", "", "", "", 5)
}
