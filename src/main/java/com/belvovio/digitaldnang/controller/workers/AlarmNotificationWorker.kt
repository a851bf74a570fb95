/*
 * Runs as a WorkManager coroutine job that reads a title, message and identifier from its input
 * data, posts a notification that opens HomeActivity, and then passes the identifier to
 * LocalNotificationManager.cancelLocalNotification. The context and worker parameters are marked
 * as assisted, so a Dagger assisted factory must supply them when WorkManager creates the worker.
 */
package com.belvovio.digitaldnang.controller.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.LocalNotificationManager
import com.belvovio.digitaldnang.view.HomeActivity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class AlarmNotificationWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val title = inputData.getString("notification_title")
        val message = inputData.getString("notification_message")
        // Int.MIN_VALUE marks a missing identifier, so the cancel step below is skipped when the
        // key is absent.
        val notificationId: Int = inputData.getInt("notification_identifier", Int.MIN_VALUE)

        // Both texts are required; if either is missing, nothing is posted, yet the job still
        // reports success.
        if (title != null && message != null) {
            sendNotification(title, message)
        }
        if (notificationId != Int.MIN_VALUE) {
            LocalNotificationManager.cancelLocalNotification(appContext, notificationId)
        }
        // Success is returned on every path, so WorkManager never retries this work.
        return Result.success()
    }

    private fun sendNotification(title: String, message: String) {
        val notificationManager = NotificationManagerCompat.from(appContext)

        val intent = Intent(applicationContext, HomeActivity::class.java)
        // These flags bring an existing HomeActivity to the front and drop the activities above
        // it, rather than stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val channelId = "notification_Channel"
        val notification = NotificationCompat.Builder(appContext, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // These defaults apply only before Android O; from O onward the channel's importance
        // governs sound and vibration.
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this ID does not duplicate it, so
            // calling this on every run is harmless.
            val channel = NotificationChannel(
                channelId,
                appContext.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Because the ID is fixed, each new alarm replaces the previous notification instead of
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 3
    }
}
