/*
 * Robolectric tests of the two find-me directions with a token already paired in pair(). In one
 * direction, a melody is picked on the find-me screen and Home's FINDME widget is tapped. The test
 * then waits until the simulated key's properties file holds that melody and Home's
 * findMERunningStatus reads INACTIVE again. In the other direction, the token's advertisement
 * rings the phone: a dialog, a notification and BluetoothScanService's static player appear, and
 * the player clears once OK is tapped. tearDown stops the scan service that the pairing started.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.token.TokenFixtures.advertise;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.factory.MelodyFactory;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.BluetoothScanService;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.DeviceAudioFindMeActivity;
import com.belvovio.digitaldnang.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class FindJobTest extends AppTest {

    @Before
    public void pair() throws Exception {
        TokenFixtures.pairedToken(app);
    }

    @After
    public void tearDown() {
        TokenFixtures.stopBluetooth(app);
    }

    /**
     * Returns the melody the simulated key last recorded, or null when the file is absent or
     * cannot be loaded. Any exception during the read counts as "nothing rung yet", which is what
     * the first test asserts before its first ring.
     */
    private String keyMelody() {
        Properties state = new Properties();
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "ble_simulated_key.properties"))) {
            state.load(in);
        } catch (Exception e) {
            return null;
        }
        return state.getProperty("melody");
    }

    @Test
    public void homesFindMeWidgetRingsTheTokenWithTheChosenMelody() throws Exception {
        // Both find-me preferences are set before Home is built, so they are in place when its
        // setup runs.
        PreferencesManager.setInAppDisclosureLocationFindMe(true);
        PreferencesManager.setToggleStatusFindMeDigitalDNAKey(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Sends the normal (not pairing-mode) advertisement to the registered scan callbacks, so
        // the paired token is seen before any ring is asked for.
        advertise(app, false);
        assertNull(keyMelody());

        // Rows 1 and 2 are picked in turn; the two recorded payloads must differ, which shows the
        // chosen row reaches the key.
        String bolero = chooseMelodyAndRing(home, 1);
        String elise = chooseMelodyAndRing(home, 2);
        assertNotEquals("another choice sends another melody", bolero, elise);
    }

    /** Picks the melody on the find-me screen (a tap on its row), then rings the Key from Home's widget. */
    private String chooseMelodyAndRing(HomeActivity home, int melody) throws Exception {
        DeviceAudioFindMeActivity findMe = Robolectric.buildActivity(DeviceAudioFindMeActivity.class).setup().get();
        ListView melodies = findMe.findViewById(R.id.audio_track_list_view);
        // Builds a fresh view for the row at index melody. The same index then selects the melody
        // from MelodyFactory, so the list and the factory are taken to share one order.
        View row = melodies.getAdapter().getView(melody, null, melodies);
        // A press at time 0 and a release at time 50 on the row make a tap through its touch
        // handling rather than a performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // The expected payload is the device melody buffer in Base64 without line breaks; the wait
        // below needs the key file to hold exactly this string.
        String sent = Base64.encodeToString(MelodyFactory.getMelodies().get(melody).getDeviceMelody().toBuffer(), Base64.NO_WRAP);

        DraggableGridViewPager grid = home.findViewById(R.id.draggable_grid_view_pager);
        HomeGridViewAdapter widgets = (HomeGridViewAdapter) grid.getAdapter();
        // The widget is found by action, and grid.getChildAt(position) assumes the grid's children
        // follow the adapter's order.
        int position = widgets.getItemPosition(WidgetItem.ACTIONS.FINDME);
        home.onWidgetClickedItem((WidgetItem) widgets.getItem(position), grid.getChildAt(position));
        // Waits first for the melody to reach the key, then for the ring to end. The next call can
        // then start a new ring from the idle state.
        waitUntil(() -> sent.equals(keyMelody()));
        // String.valueOf on an Object turns an enum, a string or null into text, so the comparison
        // works whatever type the private field holds.
        waitUntil(() -> "INACTIVE".equals(String.valueOf((Object) ReflectionHelpers.getField(home, "findMERunningStatus"))));
        return sent;
    }

    @Test
    public void theTokensBeaconRingsThePhoneUntilOk() throws Exception {
        // Only the find-your-smartphone toggle is set here; the dialog is raised by the token's
        // beacon, not by a widget.
        PreferencesManager.setToggleStatusFindMeYourSmartphone(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();

        advertise(app, false);
        // The expected dialog text is findMe_message formatted with the simulated device's name.
        String ringing = app.getString(R.string.findMe_message, BTReaderNG.SIMULATED_DEVICE_NAME);
        // Polls until the latest dialog is a showing AlertDialog whose message view holds that
        // exact text; an earlier or different dialog does not satisfy it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ringing.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // A non-null static player in the scan service is what the test takes as the phone
        // ringing.
        assertNotNull(ReflectionHelpers.getStaticField(BluetoothScanService.class, "player"));

        // Tapping the positive button must release the player; the wait fails if the static field
        // never returns to null.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ReflectionHelpers.getStaticField(BluetoothScanService.class, "player") == null);
    }

}
