package io.solbetor.elfmail.onboarding.chooseyourelf

private val FIRST_POSITION = 0

private val SECOND_POSITION = 1

private val THIRD_POSITION = 2

private val FOURTH_POSITION = 3

private val FIFTH_POSITION = 4

private val SIXTH_POSITION = 5

private val SEVENTH_POSITION = 6

private val EIGHT_POSITION = 7

private val SEVENTY_FIVE = 0.75

/**
 * Extra key names; readers of these extras must use the same strings.
 */
const val EXTRA_KID_ID = "kidId"

const val EXTRA_IS_FROM_LOGIN = "isFromLogin"
