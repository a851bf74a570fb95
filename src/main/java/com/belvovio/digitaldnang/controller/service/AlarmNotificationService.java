/*
 * Turns the extras of an incoming intent into a visible notification, then cancels a scheduled
 * local notification by its identifier. Work runs on the IntentService worker thread, one intent
 * at a time. onHandleIntent reads the extras and passes the title and message to sendNotification,
 * which builds a notification that opens the home screen when tapped.
 */
package com.belvovio.digitaldnang.controller.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.LocalNotificationManager;
import com.belvovio.digitaldnang.view.HomeActivity;

public class AlarmNotificationService extends IntentService {

  private static final String TAG = "AlarmNotificationService";
  private NotificationManager alarmNotificationManager;
  /**
   * Fixed id, so each new post replaces the notification this service showed before instead of
   * stacking beside it.
   */
  private static final int NOTIFICATION_ID = 1;

  public AlarmNotificationService() {
    super(TAG);
  }

  @Override
  public void onHandleIntent(Intent intent) {

    String title = intent.getExtras().getString("notification_title");
    String message = intent.getExtras().getString("notification_message");
    // getInt returns a primitive, 0 when the key is absent, which is then boxed into the Integer.
    Integer notificationIdentifier = intent.getExtras().getInt("notification_identifier");

    // Both strings are required. A missing title or message skips posting, but the cancel below
    // still runs.
    if (title != null && message != null) {
      sendNotification(title, message);
    }

    if (notificationIdentifier != null) {
      LocalNotificationManager.cancelLocalNotification(DigitalDNAApplication.getAppContext(), notificationIdentifier);
    }


  }

  private void sendNotification(String titleNotification, String msg) {
    String title = titleNotification;
    alarmNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);

    // SINGLE_TOP with CLEAR_TOP reuses a running HomeActivity and removes the activities above it
    // rather than opening another copy.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingMainIntent = PendingIntent.getActivity(getApplicationContext(), 0,
            mainIntent, PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(this, "notification_Channel");


    // Vibration and sound are OR-ed into the defaults after build, which keeps any defaults the
    // builder already set.
    Notification alarmNotification = alarmNotificationBuilder.setContentTitle(title)
            .setContentText(msg).setSmallIcon(R.drawable.ic_stat_notify)
            .setAutoCancel(true)
            .setContentIntent(pendingMainIntent)
            .build();

    //vibrate
    alarmNotification.defaults |= Notification.DEFAULT_VIBRATE;

    //play default sound
    alarmNotification.defaults |= Notification.DEFAULT_SOUND;

    alarmNotification.flags |= Notification.FLAG_AUTO_CANCEL;

    alarmNotificationManager.notify(NOTIFICATION_ID, alarmNotification);
  }


}
