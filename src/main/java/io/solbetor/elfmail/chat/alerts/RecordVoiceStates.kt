/*
 * Lists the states a voice recording alert reports to listeners.
 */
package io.solbetor.elfmail.chat.alerts

enum class RecordVoiceStates {
    RECORDING,
    STOPPED,
    SEND,
    PLAYING
}
