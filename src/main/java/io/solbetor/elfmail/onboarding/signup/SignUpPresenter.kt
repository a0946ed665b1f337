package io.solbetor.elfmail.onboarding.signup

/**
 * File-private; only code in this file can use these values.
 */
private const val PAYLOAD_TEXT_TYPE = "text"
private const val SENDER_KID = "kid"
private const val SENDER_PARENT = "parent"
private const val STATUS_SENT = "sent"
