package io.solbetor.elfmail.adultzone

const val FROM_KIDZONE = "EXTRA_FROM_KIDZONE"
const val EXTRA_ELF_UPDATED = "elfUpdated"
const val EXTRA_FROM_PIN_CODE = "EXTRA_FROM_PIN_CODE"
/**
 * ChooseChildRealTimeAction writes these same literal strings, so change both places together.
 */
private const val PREF_NAME = "io.solbetor.elfmail.pincode.SharedPreferences"
private const val PREF_HAS_DELETED_REAL_TIME = "has_dismissed_real_time"
private const val REAL_TIME_TYPE = 2
private const val KID_TYPE = 1
