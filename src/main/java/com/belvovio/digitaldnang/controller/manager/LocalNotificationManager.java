/*
 * Schedules one-off local notifications through WorkManager and keeps a record of them in shared
 * preferences. Each notification gets an integer id one higher than the largest saved id. Its
 * title, message and formatted date are stored under that id in a HashMap that is serialized into
 * one preference string. The work request carries the same id and is tagged with a shared tag and
 * with that tag plus the id, so cancellation can target all notifications or just one. Cancelling
 * also cancels AlarmReceiver broadcast PendingIntents whose request codes match the saved ids.
 */
package com.belvovio.digitaldnang.controller.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.controller.service.AlarmReceiver;
import com.belvovio.digitaldnang.controller.utils.SerializationUtil;
import com.belvovio.digitaldnang.controller.workers.AlarmNotificationWorker;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocalNotificationManager {
    private static final String TAG = "LocalNotifManager";
    private static final String WORK_TAG = "alarm_notification_worker";

    private static Bit4Crash getCrashService( Context context )
    {
        return EntryPointAccessors.fromApplication(context, CrashHandlerEntryPoint.class).crashService();
    }

    /**
     * The whole map is rewritten on every save. cancelAllLocalNotifications passes null here to
     * reset the record.
     */
    private static void saveNotifications(Context context, HashMap<Integer, ArrayList<String>> data) {
        SharedPreferences sharedPref = context.getSharedPreferences("notification_preference", 0);
        try {
            sharedPref.edit().putString("notification_id", SerializationUtil.serialize(data)).apply();
        } catch (IOException e){
            Bit4Crash crashService = getCrashService(context);
            crashService.log(e);
            Log.e(TAG, "Error while saving ids");
        }
    }

    /**
     * Each value list holds the title at index 0, the message at 1 and the date at 2, formatted as
     * dd/MM/yyyy - HH:mm in the default locale. Saving an id that already exists replaces its
     * entry.
     */
    private static void saveNotification(Context context, int id, String title, String message, Calendar date) {
        HashMap<Integer, ArrayList<String>> notificationData = getSavedNotificationsData(context);
        if (notificationData == null)
            notificationData = new HashMap<>();
        String dateText = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault()).format(date.getTime());
        ArrayList<String> data = new ArrayList<>();
        data.add(title);
        data.add(message);
        data.add(dateText);
        notificationData.put(id, data);
        saveNotifications(context, notificationData);
    }

    /**
     * Returns null when the stored string can't be deserialized. The cast is unchecked, so a value
     * of another type would only fail where it is used.
     */
    public static HashMap<Integer, ArrayList<String>> getSavedNotificationsData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("notification_preference", 0);
        try {
            return (HashMap<Integer, ArrayList<String>>) SerializationUtil.deserialize(sharedPref.getString("notification_id", null));
        } catch (ClassNotFoundException | IOException  e) {
           Bit4Crash crashService = getCrashService(context);
           crashService.log(e);
            Log.e(TAG, "Error while deserializing ids");
            return null;
        }
    }

    private static Integer getNextAvailableId(Context context) {
        HashMap<Integer, ArrayList<String>> notifDataMap = getSavedNotificationsData(context);
        if (notifDataMap == null || notifDataMap.isEmpty())
            return 0;

        // Example: saved ids {0, 3} give 4, and an empty or unreadable record gives 0. Ids below
        // the maximum that were freed by cancellation are not reused.
        return Collections.max(notifDataMap.keySet()) + 1;
    }

    public static void addLocalNotification(Context context, Calendar calendar, final String title, final String message) {
        // The id comes from the saved map, and the new notification is added to it.
        Integer notificationID = getNextAvailableId(context);
        // The record is written before the work is enqueued.
        saveNotification(context, notificationID, title, message, calendar);

        WorkManager workManagerAlarm = WorkManager.getInstance(context);
        // Milliseconds from now until the calendar time. For example, a time 90 minutes ahead
        // gives 5,400,000.
        long delay = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        delay = Math.min(delay, Long.MAX_VALUE);
        // Cancels every request carrying the shared tag before enqueuing the new one, so a
        // notification scheduled earlier by this method no longer runs, although its saved record
        // stays.
        workManagerAlarm.cancelAllWorkByTag(WORK_TAG);

        // The worker receives the title, message and id under the three input keys below. The
        // per-id tag lets cancelLocalNotification cancel just this request.
        OneTimeWorkRequest alarmNotificationWork =
                new OneTimeWorkRequest.Builder(AlarmNotificationWorker.class)
                        .addTag(WORK_TAG)
                        .addTag(WORK_TAG + notificationID)
                        .setInputData(
                                new Data.Builder()
                                        .putString("notification_title", title)
                                        .putString("notification_message", message)
                                        .putInt("notification_identifier", notificationID)
                                        .build()
                        )
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .build();

        workManagerAlarm.enqueue(alarmNotificationWork);
    }

    public static void cancelAllLocalNotifications(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        HashMap<Integer, ArrayList<String>> notificationsData = getSavedNotificationsData(context);
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG);

        if (notificationsData != null) {
            for (Integer alarmId : notificationsData.keySet()) {
                // getBroadcast with the same request code and an equivalent intent returns the
                // matching PendingIntent, or creates one when none exists, and cancel then
                // invalidates it.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                alarmIntent.cancel();
            }
        }

        // The record is reset last, after the loop above has read the saved ids.
        saveNotifications(context, null);
    }

    public static void cancelLocalNotification(Context context, Integer notificationID) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        HashMap<Integer, ArrayList<String>> notificationsData = getSavedNotificationsData(context);

        // When the record can't be read, nothing is cancelled and null is written back. An id
        // missing from a readable map still has its work and PendingIntent cancelled, and the map
        // is saved unchanged.
        if (notificationsData != null) {
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            alarmIntent.cancel();
            WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG + notificationID);
            notificationsData.remove(notificationID);
        }

        saveNotifications(context, notificationsData);
    }
}
