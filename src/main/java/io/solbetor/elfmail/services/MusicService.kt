package io.solbetor.elfmail.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import io.solbetor.elfmail.R

/**
 * Plays the background music in a loop from startService until stopService.
 */
class MusicService : Service() {

    private var mediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (mediaPlayer == null) {
            // create returns null when the track cannot be prepared; then there is no music.
            mediaPlayer = MediaPlayer.create(this, R.raw.music)?.apply {
                isLooping = true
                start()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        mediaPlayer?.run {
            stop()
            release()
        }
        mediaPlayer = null
        super.onDestroy()
    }
}
