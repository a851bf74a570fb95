/*
 * Tests the token's settings screen end to end, writing a setting to the paired token and reading
 * it back on a later visit. Before each test the fixtures pair a token and start its advertising;
 * after each, Bluetooth is stopped. openRow opens DeviceConfigurationActivity and waits until the
 * token's configuration is shown. It then taps one row and returns the intent that row starts,
 * which carries the DeviceConfiguration as a serializable extra. Each test checks that the value
 * starts out unset, changes it in the sub-screen, applies it, and waits for the sub-screen to
 * finish with RESULT_OK. It then opens the row again to see the new value come back from the
 * token.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.belvovio.digitaldnang.model.configuration.OccasionalEnergyProfile;
import com.belvovio.digitaldnang.view.DeviceAudioOptionsActivity;
import com.belvovio.digitaldnang.view.DeviceConfigurationActivity;
import com.belvovio.digitaldnang.view.EnergyProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DeviceSettingsJobTest extends AppTest {

    /**
     * Adapter positions of the energy and audio rows in the settings list.
     */
    private static final int ENERGY_ROW = 1;
    private static final int AUDIO_ROW = 2;

    @Before
    public void pair() throws Exception {
        TokenFixtures.pairedToken(app);
        TokenFixtures.advertise(app, false);
    }

    @After
    public void tearDown() {
        // Stopping Bluetooth after each test means the next test's fixtures start from a stopped
        // state.
        TokenFixtures.stopBluetooth(app);
    }

    /** Opens the settings screen, waits for the token's configuration and taps a row. */
    private Intent openRow(DeviceConfigurationActivity[] holder, int row) throws Exception {
        DeviceConfigurationActivity settings = Robolectric.buildActivity(DeviceConfigurationActivity.class,
                new Intent(app, DeviceConfigurationActivity.class)).setup().get();
        // The holder hands the opened activity back to the caller while the method returns the
        // intent; a second call replaces it.
        holder[0] = settings;
        // The battery section is taken as the sign that the configuration has arrived, since the
        // rows carry it onward.
        waitUntil(() -> settings.findViewById(R.id.batteryContentLayout).getVisibility() == View.VISIBLE);
        ListView rows = settings.findViewById(R.id.listViewSettings);
        // The row view comes from the adapter rather than the laid-out list, so only its own click
        // handler runs.
        rows.getAdapter().getView(row, null, rows).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return intent;
    }

    @Test
    public void anAudioSettingSentToTheTokenIsReadBackNextTime() throws Exception {
        DeviceConfigurationActivity[] settings = new DeviceConfigurationActivity[1];
        Intent audioIntent = openRow(settings, AUDIO_ROW);
        assertEquals(DeviceAudioOptionsActivity.class.getName(), audioIntent.getComponent().getClassName());
        // The setting starts out off, so reading it as on later shows that the write took place.
        assertFalse(((DeviceConfiguration) audioIntent.getSerializableExtra("device_configuration")).getAudioOptions().isTurnOnEnabled());

        DeviceAudioOptionsActivity audio = Robolectric.buildActivity(DeviceAudioOptionsActivity.class, audioIntent).setup().get();
        ListView options = audio.findViewById(R.id.audio_option_list_view);
        View turnOn = options.getAdapter().getView(0, null, options);
        ((Switch) turnOn.findViewById(R.id.cellSwitch)).performClick();
        // Applies with no view argument; the activity then writes to the token and finishes once
        // that is done.
        audio.onApplyButton(null);
        // Finishing is the sign that the write has completed, so the result code is read only
        // after it.
        waitUntil(audio::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());

        // A new settings screen, so this configuration is read from the token again and not kept
        // from the first visit.
        Intent again = openRow(settings, AUDIO_ROW);
        DeviceConfiguration read = (DeviceConfiguration) again.getSerializableExtra("device_configuration");
        assertTrue(read.getAudioOptions().isTurnOnEnabled());
        // Only turn-on was clicked, so turn-off must have stayed as it was.
        assertFalse(read.getAudioOptions().isTurnOffEnabled());
    }

    @Test
    public void anEnergyProfileChosenInItsSheetIsReadBackNextTime() throws Exception {
        DeviceConfigurationActivity[] settings = new DeviceConfigurationActivity[1];
        Intent energyIntent = openRow(settings, ENERGY_ROW);
        assertEquals(EnergyProfileActivity.class.getName(), energyIntent.getComponent().getClassName());
        // The profile must not start as occasional, or choosing it later would prove nothing.
        assertFalse(((DeviceConfiguration) energyIntent.getSerializableExtra("device_configuration")).getEnergyProfile() instanceof OccasionalEnergyProfile);

        EnergyProfileActivity energy = Robolectric.buildActivity(EnergyProfileActivity.class, energyIntent).setup().get();
        ListView rows = energy.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        // A down and a later up on the row itself make the tap that opens the profile sheet as a
        // dialog.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The sheet's RecyclerView is measured and laid out at 1000 by 3000 by hand; until it is
        // laid out it has no child views to click.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1000, 3000);
        String occasional = app.getString(R.string.energy_profile_occasional_detailed);
        // Clicks every child whose texts include the detailed occasional label, so the match does
        // not rely on position.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (TokenFixtures.texts(options.getChildAt(i)).contains(occasional)) options.getChildAt(i).performClick();
        }
        energy.onApplyButton(null);
        waitUntil(energy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(energy).getResultCode());

        Intent again = openRow(settings, ENERGY_ROW);
        // Choosing occasional and applying it must come back from the token as an
        // OccasionalEnergyProfile.
        assertTrue(((DeviceConfiguration) again.getSerializableExtra("device_configuration")).getEnergyProfile() instanceof OccasionalEnergyProfile);
    }
}
