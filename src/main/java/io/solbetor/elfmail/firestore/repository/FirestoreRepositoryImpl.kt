package io.solbetor.elfmail.firestore.repository

import android.net.Uri
import kotlin.text.substringAfterLast

/**
 * Document field names. They must match the Kid property names so that toObject maps them.
 */
private const val KID_NAME_KEY: String = "name"
private const val ELF_CODE_KEY: String = "elfCode"
private const val PIN_CODE_KEY = "pinCode"
private const val KID_RATING_KEY = "rating"
private const val KID_ID_KEY = "kidID"
private const val MESSAGE_ID_KEY = "messageID"
private const val ELF_NAME_KEY = "elfName"
/**
 * Server function names, called by their string name.
 */
private const val DELETE_MESSAGE_FUNCTION = "deleteMessage"
private const val DELETE_KID_FUNCTION = "deleteKid"
private const val CREATE_KID_FUNCTION = "createKid"
private const val UPDATE_KID_FUNCTION = "updateKid"
private const val FETCH_LISTENERS_FUNCTION = "fetchListeners"
private const val SET_PIN_CODE_FUNCTION = "setPinCode"
private const val MIGRATE_DB_FUNCTION = "migrateRealmData"
private const val ELFMAIL_BUCKET = "gs://storage-bucket.example"

// File extension of the Uri's path, or an empty string if there is none
private val Uri.fileType: String
    get() = path?.substringAfterLast('.', "") ?: ""
