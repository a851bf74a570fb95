/*
 * Posts a find-me alert when the app's task is removed from the recent-apps list, but only if the
 * find-me toggle is on and preferences report a device. Starting the service only logs a message,
 * and it cannot be bound. onTaskRemoved is the one caller of showRingNotification, and the service
 * stops itself afterwards. On Android O and later, the channel the alert uses is created just
 * before posting.
 */
package com.belvovio.digitaldnang.controller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.view.HomeActivity;

public class AppKilledService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is only used in its started form.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("AppKilledService", "END");

        showRingNotification();
        // stopSelf ends the started service once removal is handled, whether or not an alert was
        // shown.
        stopSelf();
    }

    private void showRingNotification(){
        // Both preferences must hold, otherwise nothing is posted.
        if(PreferencesManager.getToggleStatusFindMeYourSmartphone() && PreferencesManager.hasDevice()){
            String textTitle = getApplicationContext().getResources().getString(R.string.findMe_title);
            String textAlert = getApplicationContext().getResources().getString(R.string.findMe_alertMessage);

            Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingMainIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    mainIntent, PendingIntent.FLAG_IMMUTABLE);

            // Create notification
            NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(this);
            Notification alarmNotification = alarmNotificationBuilder.setContentTitle(textTitle)
                    .setContentText(textAlert).setSmallIcon(R.drawable.ic_stat_notify)
                    .setAutoCancel(true)
                    .setContentIntent(pendingMainIntent)
                    .setChannelId("notification_Channel")
                    .build();

            //vibrate
            alarmNotification.defaults |= Notification.DEFAULT_VIBRATE;
            //play default sound
            alarmNotification.defaults |= Notification.DEFAULT_SOUND;
            alarmNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Send notification
            NotificationManager alarmNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26. Creating one again with an existing id does not
            // reset the importance of that channel, so repeating this on every removal keeps the
            // user's channel settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("notification_Channel", "Notification channel", NotificationManager.IMPORTANCE_DEFAULT);
                alarmNotificationManager.createNotificationChannel(channel);}
            // Id 0 differs from the id 1 used by AlarmNotificationService, so this alert and that
            // notification do not replace each other.
            alarmNotificationManager.notify(0, alarmNotification);
        }
    }
}
