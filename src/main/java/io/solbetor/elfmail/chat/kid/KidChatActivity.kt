package io.solbetor.elfmail.chat.kid

private const val EXTRA_KID_ID = "EXTRA_KID_ID"
/**
 * Request codes 13, 14 and 15 must stay distinct so each result is routed to its handler.
 */
private const val RESULT_CODE_TTS = 13
private const val RESULT_IMG = 14
private const val RESULT_VIDEO = 15
