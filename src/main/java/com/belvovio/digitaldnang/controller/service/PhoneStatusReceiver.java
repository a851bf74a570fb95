/*
 * Broadcast receiver that reschedules saved local notifications. It reads the saved notification
 * data, cancels all scheduled local notifications, then adds back each saved entry whose data is
 * complete. Each entry is a list of title, message and fire date. The date is parsed with the
 * pattern dd/MM/yyyy - HH:mm in the default locale and turned into a Calendar for
 * LocalNotificationManager.
 */
package com.belvovio.digitaldnang.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.controller.manager.LocalNotificationManager;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * BroadcastReceiver to update local notifications saved in internal memory
 */
public class PhoneStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Read before the cancel so the entries are already in hand to be re-added. The map keys
        // serve only for lookup and are not passed on when rescheduling.
        HashMap<Integer, ArrayList<String>> notSchdIds = LocalNotificationManager.getSavedNotificationsData(context);
        LocalNotificationManager.cancelAllLocalNotifications(context);

        if (notSchdIds != null) {

            for (Integer key : notSchdIds.keySet()) {

                ArrayList<String> notMessage = notSchdIds.get(key);
                // Only lists with exactly three items are rescheduled; lists of any other size are
                // skipped without a log entry.
                if (notMessage.size() == 3) {

                    String title = notMessage.get(0);
                    String message = notMessage.get(1);

                    String fireDateString = notMessage.get(2);

                    // The pattern must match how fire dates were saved, including the " - "
                    // separator. A string that does not fit throws ParseException, and only that
                    // entry is dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());

                    try {
                        Date date = sdf.parse(fireDateString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);

                        LocalNotificationManager.addLocalNotification(context, cal, title, message);
                    } catch (ParseException e) {
                        // The failure goes to the crash service and the loop moves on to the next
                        // entry.
                        Bit4Crash crashService = EntryPointAccessors.fromApplication(context.getApplicationContext(), CrashHandlerEntryPoint.class).crashService();
                        crashService.log(e);
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }
}
