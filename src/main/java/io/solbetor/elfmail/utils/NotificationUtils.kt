/*
 * Posts a high-importance notification with a custom chime that opens a given activity, with its
 * parent stack, when tapped. On Android O and later it first registers a channel, because
 * notifications there must name one. The request code serves both as the PendingIntent code and as
 * the notification id. Calling again with the same code therefore replaces the shown notification
 * and updates the intent's extras.
 */
package io.solbetor.elfmail.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import io.solbetor.elfmail.R

object NotificationUtils {
    /**
     * Used for both the channel and every notification built here. After the first creation the
     * system keeps the channel's importance and behaviour, so changing them here has no effect
     * under the same id.
     */
    private var CHANNEL_ID = "ElfMail"

    fun showNotification(
        context: Context,
        clazz: Class<*>,
        title: String?,
        content: String?,
        requestCode: Int
    ) {
        // Refers to a raw resource of this app by package name and resource id.
        val alarmSound =
            Uri.parse("android.resource://" + context.packageName + "/" + R.raw.chime_magic)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Elf Mail"
            val description = "Elf Mail"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)

            val channelManager =
                context.getSystemService(NotificationManager::class.java)
            channelManager?.createNotificationChannel(channel)
        }

        val notifyIntent = Intent(context, clazz)

        // If the target activity is already in the task, the activities above it are closed.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        val stackBuilder = TaskStackBuilder.create(context)

        // Adds the parents declared for clazz in the manifest. Back from the opened screen then
        // walks up that chain.
        stackBuilder.addParentStack(clazz)

        stackBuilder.addNextIntent(notifyIntent)

        // FLAG_UPDATE_CURRENT reuses a PendingIntent already made for this request code but
        // replaces its extras with the new ones.
        val pendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT)

        val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setSound(alarmSound)
            .setSmallIcon(R.drawable.ic_elf_icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(requestCode, notification)
    }
}
