/*
 * Tests the app's settings screen under Robolectric by tapping its views and checking what
 * PreferencesManager then holds. Each test opens a fresh SettingsActivity through open(), which
 * also drains the main looper. Reopening the screen shows that the switches are drawn again from
 * the stored values. The find-me switches are checked twice: once before the location disclosure
 * has been answered and once after. Two more tests tap rows and read the next started activity:
 * the melody row opens the find-me screen, and the privacy policy row opens the policy page.
 */
package com.belvovio.digitaldnang.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.view.DeviceAudioFindMeActivity;
import com.belvovio.digitaldnang.view.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** SettingsActivity: each switch kept in the preferences and shown again on the next visit. */
public class SettingsJobTest extends AppTest {

    @Before
    public void consentGiven() {
        // Runs before every test, so each screen opens with the GDPR acceptance already stored.
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
    }

    @Test
    public void eachSettingsSwitchIsKept() {
        SettingsActivity settings = open();
        int[] rows = {R.id.home_show_bookmarks, R.id.history_show_all_data, R.id.crashReportsEnabled, R.id.analyticsReportsEnabled};
        // The starting states are recorded rather than assumed, so the test holds whatever the
        // defaults are: each click must flip the stored value.
        boolean[] before = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Switch s = cellSwitch(settings.findViewById(rows[i]));
            before[i] = s.isChecked();
            s.performClick();
        }
        assertEquals(!before[0], PreferencesManager.getHomeShowBookmarks());
        assertEquals(!before[1], PreferencesManager.getHistoryShowAll());
        assertEquals(!before[2], PreferencesManager.isSendCrashReportsEnabled());
        assertEquals(!before[3], PreferencesManager.isSendAnalyticsDataEnabled());

        // A new activity instance, so these switch states can only come from the preferences
        // written by the clicks above.
        SettingsActivity again = open();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(!before[i], cellSwitch(again.findViewById(rows[i])).isChecked());
        }
    }

    @Test
    public void findMeSwitchesWaitForTheLocationDisclosureOnlyWhenItIsDue() {
        // Location and Bluetooth permissions are granted up front, so that in the branches below
        // only the disclosure can hold back the find-me switch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        SettingsActivity settings = open();
        // Due (never answered): turning the phone's find-me on shows it; only its answer is stored.
        cellSwitch(findMeRow(settings, 0)).performClick();
        AlertDialog disclosure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclosure.isShowing());
        // While the dialog is open nothing is stored yet; the switch's value waits for the answer.
        assertFalse(PreferencesManager.getToggleStatusFindMeYourSmartphone());
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work may be posted, so the looper is drained before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesManager.getToggleStatusFindMeYourSmartphone());

        // Answered: the Key's find-me is stored at once, on and off, with no dialog.
        settings = open();
        Switch keySwitch = cellSwitch(findMeRow(settings, 1));
        keySwitch.performClick();
        assertTrue(PreferencesManager.getToggleStatusFindMeDigitalDNAKey());
        // The same dialog object as before proves that no new disclosure was shown for the Key's
        // switch.
        assertSame(disclosure, ShadowDialog.getLatestDialog());
        keySwitch.performClick();
        assertFalse(PreferencesManager.getToggleStatusFindMeDigitalDNAKey());
    }

    @Test
    public void theMelodyRowOpensTheFindMeScreen() {
        SettingsActivity settings = open();
        View row = findMeRow(settings, 2);
        // Through the list, as Android delivers a tap: the row takes the down event and gets the release.
        View list = (View) row.getParent();
        // Both events share the down time t, and the release comes 50 ms later, as a real tap
        // would.
        long t = SystemClock.uptimeMillis();
        // The coordinates are in the list's space: x = 1 and y = row.getTop() + 1 land one pixel
        // inside the row, so the list hands the touch to it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, row.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, row.getTop() + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeviceAudioFindMeActivity.class.getName(), next.getComponent().getClassName());
        // A second read returning null shows that the tap started exactly one activity.
        assertNull("one tap, one screen", shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void thePrivacyPolicyRowOpensThePolicyPage() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.privacyPolicyButton).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(settings.getString(R.string.webSiteLicense), next.getDataString());
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible; idling then runs
        // anything they posted, so the views are filled before use.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static Switch cellSwitch(View row) {
        // Each settings row holds its switch under the same id, so one lookup serves every row.
        return row.findViewById(R.id.cellSwitch);
    }

    /** A find-me row as the laid-out screen shows it (the list is as tall as its rows). */
    private static View findMeRow(SettingsActivity settings, int position) {
        ListView list = settings.findViewById(R.id.findMe_option_list_view);
        // getChildAt counts from the first visible row; for example, position 2 with first visible
        // 0 is child 2. A row that was not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
