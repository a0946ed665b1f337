package io.solbetor.elfmail.chat.kid

/**
 * These must match the sender and payload.type strings stored on messages exactly. The adapter
 * compares them case-sensitively.
 */
const val SENDER_KID = "kid"
private const val PAYLOAD_TEXT_TYPE = "text"
const val PAYLOAD_IMAGE_TYPE = "image"
const val PAYLOAD_AUDIO_TYPE = "audio"
const val STATUS_SENT = "sent"
