package com.belvovio.digitaldnang.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local notification alarms (notification_title, notification_message,
 * notification_identifier extras) and hands them to AlarmNotificationService, which shows the
 * notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, AlarmNotificationService.class);
        serviceIntent.putExtras(intent.getExtras());
        context.startService(serviceIntent);
    }
}
