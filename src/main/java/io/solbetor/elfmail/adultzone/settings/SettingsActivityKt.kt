/*
 * Holds the intent extra key passed to the PIN screen.
 */
@file:JvmName("SettingsActivityKt")

package io.solbetor.elfmail.adultzone.settings

const val EXTRA_ELF_NUMBER = "elfNumber"
