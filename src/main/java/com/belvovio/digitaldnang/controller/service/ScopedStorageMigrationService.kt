/*
 * Moves files from the legacy history storage root into the scoped documents root while running as
 * a foreground service. onStartCommand posts a low-priority notification, then a worker thread
 * walks the legacy tree. Each file is copied to the matching path under the new root and its
 * source deleted, and emptied folders are pruned. After that the widget is refreshed, the
 * migration is recorded in preferences and the service leaves the foreground. Destination paths
 * are rebuilt from a file's ancestors up to a folder named DigitalDNA-NG, so the tree below that
 * folder keeps its shape.
 */
package com.belvovio.digitaldnang.controller.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.belvovio.digitaldnang.R
import com.belvovio.digitaldnang.controller.manager.HistoryManager
import com.belvovio.digitaldnang.controller.manager.PreferencesManager
import com.belvovio.digitaldnang.controller.utils.StorageUtils

import java.io.File
import java.io.IOException

import kotlin.io.copyTo

class ScopedStorageMigrationService : Service() {

    companion object {
        private const val NOTIFICATION_ID: Int = 12333
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()
        // Copying may take long, so it runs off the main thread.
        Thread { startMigration() }.start()
        // If the process is killed, the system does not restart the service, so an interrupted
        // migration resumes only when it is started again.
        return START_NOT_STICKY
    }

    private fun startMigration() {
        val legacyStorage: File = HistoryManager.getInstance().legacyStorageRootFolder
        val newStorage: File = StorageUtils.getDocumentsRootFolder()

        migrate(legacyStorage, newStorage)

        WidgetProvider.sendRefreshBroadcast(applicationContext)

        // Set even when some files failed to copy, because migrate swallows IOException.
        PreferencesManager.setScopedStorageMigrationExecuted(true)

        // true also removes the migration notification.
        stopForeground(true)
    }

    private fun migrate(src: File, dest: File) {

        // Migrate src
        src.listFiles()?.forEach {
            if (it.isDirectory) {
                // Recursion keeps the same dest root because the destination path is rebuilt from
                // the file's own ancestors.
                migrate(it, dest)
            } else {
                // For /x/DigitalDNA-NG/a/b.db the path is "/a/b.db", giving dest/a/b.db; a file
                // with no such ancestor gets its full absolute path under dest.
                val destination = File(dest, getDestinationFilePath(it))
                try {
                    // An existing destination is kept and the source is deleted anyway; copyTo
                    // creates any missing parent folders.
                    if (!destination.exists()) it.copyTo(destination)
                    it.delete()
                } catch (e: IOException) {
                    // a source that can't be copied stays where it is
                }
            }
        }

        // Remove the source folder if it is empty
        src.list()?.let {
            // Checked after the children were handled, so folders empty bottom-up; a folder still
            // holding a failed copy stays.
            if (it.isEmpty()) {
                src.delete()
            }
        }
    }

    private fun getDestinationFilePath(src: File): String {
        // Ends the walk at this folder and contributes nothing, so its contents land directly
        // under dest.
        if (src.name == "DigitalDNA-NG") {
            return ""
        }
        val parent = src.parentFile
        return if (parent != null) {
            "${getDestinationFilePath(parent)}/${src.name}"
        } else {
            src.name
        }
    }

    private fun startForeground() {
        // Notification channels exist only from API 26; earlier versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val channelId = getString(R.string.scopedstorage_migration_service_channel_id)
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_logo_notify)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentTitle(getString(R.string.scopedstorage_migration_service_notification_title))
            .setContentText(getString(R.string.scopedstorage_migration_service_notification_content))
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
        startForeground(NOTIFICATION_ID, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            getString(R.string.scopedstorage_migration_service_channel_id),
            getString(R.string.scopedstorage_migration_service_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            lightColor = Color.BLUE
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
