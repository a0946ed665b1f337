package io.solbetor.elfmail.chat.adult

/**
 * Keys and request codes; the three request codes must differ.
 */
private const val EXTRA_KID_ID = "EXTRA_KID_ID"
private const val RESULT_CODE_TTS = 13
private const val RESULT_IMG = 14
private const val RESULT_VIDEO = 15
