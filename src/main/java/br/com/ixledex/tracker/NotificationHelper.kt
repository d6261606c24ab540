/*
 * Creates the two notification channels and builds the tracker's notifications: an ongoing
 * tracking notification with a Stop action, and a dismissible alert that opens MainActivity. On
 * Android O and later, each builder names a channel id, so createChannels must run before either
 * notification is posted. Both notifications use the stored vessel name as their title and fall
 * back to the app name when it is blank.
 */
package br.com.ixledex.tracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

object NotificationHelper {
    const val CHANNEL_TRACKING = "tracking"
    const val CHANNEL_ALERTS = "alerts"
    /**
     * Fixed ids mean that posting again with the same id replaces the shown notification rather
     * than adding another.
     */
    const val TRACKING_NOTIFICATION_ID = 1001
    const val RESUME_NOTIFICATION_ID = 1002

    fun createChannels(context: Context) {
        // Channels exist only from API 26; below that this returns early, and NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Low importance keeps the persistent tracking notification silent, and its badge is
        // turned off.
        NotificationChannel(
            CHANNEL_TRACKING,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = context.getString(R.string.notification_channel_description)
            setShowBadge(false)
        }.also(manager::createNotificationChannel)
        NotificationChannel(
            CHANNEL_ALERTS,
            context.getString(R.string.notification_alert_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).also(manager::createNotificationChannel)
    }

    /**
     * Only builds the notification; posting it is left to the caller.
     */
    fun tracking(context: Context, text: String): Notification {
        val prefs = TrackerPreferences(context)
        val shipName = prefs.vesselName.ifBlank { context.getString(R.string.app_name) }
        val title = "$shipName • Rastreamento ativo"
        // Request codes 1, 2 and 3 differ, so these three PendingIntents stay separate instead of
        // one updating another.
        val openIntent = PendingIntent.getActivity(
            context,
            1,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Tapping Stop starts TrackingService with ACTION_STOP as the intent action.
        val stopIntent = PendingIntent.getService(
            context,
            2,
            Intent(context, TrackingService::class.java).setAction(TrackingService.ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Ongoing keeps the user from swiping it away, and setOnlyAlertOnce means reposting it
        // with new text does not alert again.
        return NotificationCompat.Builder(context, CHANNEL_TRACKING)
            .setSmallIcon(R.drawable.ic_anchor)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(openIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .addAction(0, context.getString(R.string.action_stop), stopIntent)
            .build()
    }

    fun notifyOpenApp(context: Context) {
        val prefs = TrackerPreferences(context)
        val shipName = prefs.vesselName.ifBlank { context.getString(R.string.app_name) }
        val openIntent = PendingIntent.getActivity(
            context,
            3,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Auto-cancel removes the alert once the user taps it.
        val notification = NotificationCompat.Builder(context, CHANNEL_ALERTS)
            .setSmallIcon(R.drawable.ic_anchor)
            .setContentTitle(shipName)
            .setContentText(context.getString(R.string.notification_resume_text))
            .setContentIntent(openIntent)
            .setAutoCancel(true)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(RESUME_NOTIFICATION_ID, notification)
    }
}
