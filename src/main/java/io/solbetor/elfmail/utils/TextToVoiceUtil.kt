/*
 * Creates a text-to-speech engine bound to the Google TTS package. Once the engine reports ready,
 * it raises the pitch and speeds up the speech. The engine is kept in a companion field so the
 * asynchronous init callback can reach it. setupTTS returns the engine at once, before init
 * finishes, so speaking before onInit runs fails. The language falls back from US English to the
 * device default. If neither is usable, the voice-data installer is launched.
 */
package io.solbetor.elfmail.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.tts.TextToSpeech
import timber.log.Timber
import java.util.Locale

private const val TTS_PACKAGE = "com.google.android.tts"
private const val REQUEST_CODE_TTS = 13
/**
 * Multipliers on the normal value of 1.0: pitch goes up by 75 percent and speech rate by half.
 */
private const val ELF_PITCH = 1.75f
private const val SPEECH_RATE = 1.5f

class TextToVoiceUtil {

    companion object {

        /**
         * onInit reads this field. The callback arrives after the constructor has returned and the
         * assignment is done.
         */
        private lateinit var textToSpeech: TextToSpeech

        fun setupTTS(activity: Activity): TextToSpeech {


            textToSpeech = TextToSpeech(activity, object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setPitch(ELF_PITCH)
                        textToSpeech.setSpeechRate(SPEECH_RATE)
                        var result = textToSpeech.setLanguage(Locale.US)
                        // Only these two results mark the locale as unusable; every other return
                        // value is accepted.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            result = textToSpeech.setLanguage(Locale.getDefault())

                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Timber.d("Couldn't find default language or not supported")
                                // Reached only when the device default locale fails as well.
                                installVoiceData(activity)
                            }
                        }
                    } else
                        Timber.e("Init Failed!")
                }
            }, TTS_PACKAGE)

            return textToSpeech
        }

        private fun installVoiceData(activity: Activity) {
            val intent = Intent()
            intent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
            intent.`package` = TTS_PACKAGE
            try {
                // The outcome comes back to the activity under REQUEST_CODE_TTS; a missing
                // installer is only logged.
                activity.startActivityForResult(intent, REQUEST_CODE_TTS)
            } catch (e: ActivityNotFoundException) {
                Timber.d("Couldn't install voice", e)

            }

        }
    }
}
