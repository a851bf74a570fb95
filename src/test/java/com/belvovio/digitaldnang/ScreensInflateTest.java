package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvovio.digitaldnang.model.configuration.CustomEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarmTime;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.belvovio.digitaldnang.view.AlarmEditActivity;
import com.belvovio.digitaldnang.view.AlarmListActivity;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.DeviceAudioFindMeActivity;
import com.belvovio.digitaldnang.view.EnergyProfileActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureSuccessActivity;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The layouts that no job test reaches, each inflated once through the class that uses it, with
 * the views that class looks up found with the type it casts them to.
 */
public class ScreensInflateTest extends AppTest {

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static <T extends View> T view(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + v, type.isInstance(v));
        return type.cast(v);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Power-on schedules, their editor, the find-me melodies and a custom energy profile. */
    @Test
    public void deviceSettingScreensAndTheirRows() throws Exception {
        DeviceConfiguration config = new DeviceConfiguration();
        config.addAlarm(new DeviceAlarm(new DeviceAlarmTime(8, 0), new DeviceAlarmTime(9, 30), (byte) 1));
        config.setEnergyProfile(new CustomEnergyProfile(5));
        Intent withConfig = new Intent().putExtra("device_configuration", config);

        View list = open(AlarmListActivity.class, new Intent(withConfig)).getWindow().getDecorView();
        view(list, R.id.header_image, ImageView.class);
        view(list, R.id.addButton, Button.class);
        View alarm = row(view(list, R.id.poweron_list_view, ListView.class), 0);
        view(alarm, R.id.cellImage, ImageView.class);
        assertTrue(view(alarm, R.id.cellTitle, TextView.class).getText().toString().contains("08"));
        view(alarm, R.id.cellSubTitle, TextView.class);

        Intent edit = new Intent(withConfig).setAction("edit").putExtra("scheduling", config.getDeviceAlarms().get(0));
        View editor = open(AlarmEditActivity.class, edit).getWindow().getDecorView();
        for (int id : new int[]{R.id.mondayButton, R.id.tuesdayButton, R.id.wednesdayButton, R.id.thursdayButton,
                R.id.fridayButton, R.id.saturdayButton, R.id.sundayButton}) {
            view(editor, id, ToggleButton.class);
        }
        view(editor, R.id.textWeekDays, TextView.class);
        assertEquals(app.getString(R.string.modify), view(editor, R.id.addButton, Button.class).getText().toString());
        View start = row(view(editor, R.id.listView, ListView.class), 0);
        view(start, R.id.cellTitle, TextView.class);
        view(start, R.id.cellDetail, TextView.class);

        View findMe = open(DeviceAudioFindMeActivity.class, new Intent()).getWindow().getDecorView();
        View melody = row(view(findMe, R.id.audio_track_list_view, ListView.class), 0);
        view(melody, R.id.cellTitle, TextView.class);
        view(melody, R.id.cellAccessory, ImageView.class);

        View energy = open(EnergyProfileActivity.class, new Intent(withConfig)).getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        View pane = view(energy, R.id.frameLayout, FrameLayout.class);
        view(pane, R.id.message, TextView.class);
        ListView custom = view(pane, R.id.listView, ListView.class);
        View stepper = row(custom, 0);
        view(stepper, R.id.cellTitle, TextView.class);
        view(stepper, R.id.cellStepperValue, TextView.class);
        view(stepper, R.id.cellStepperDown, Button.class);
        view(stepper, R.id.cellStepperUp, Button.class);
        view(row(custom, 1), R.id.cellDetail, TextView.class);
    }

    /** The fingerprint dialog of the PIN screen, and the reason editor of the signature settings. */
    @Test
    public void dialogsOfThePinScreenAndTheSignatureSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager reader = Shadow.extract(fingerprints);
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        AuthenticationActivity pin = open(AuthenticationActivity.class, new Intent());
        TabHost tabs = view(pin.getWindow().getDecorView(), R.id.authTabHost, TabHost.class);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        view(tabs.getTabWidget().getChildAt(2), R.id.cellTitle, TextView.class);
        AlertDialog fingerprint = ReflectionHelpers.getField(pin, "fingerprintDialog");
        fingerprint.show();
        view(fingerprint.getWindow().getDecorView(), R.id.fingerprint_icon, ImageView.class);
        view(fingerprint.getWindow().getDecorView(), R.id.fingerprint_status, TextView.class);
        fingerprint.dismiss();

        SettingsSignatureActivity settings = open(SettingsSignatureActivity.class, new Intent());
        settings.findViewById(R.id.showReason).findViewById(R.id.cellDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View reason = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(reason, R.id.inputEditText, EditText.class);
        view(reason, R.id.errorTextView, TextView.class);
    }

    /** The rows of an open spinner on the timestamp screen (the closed spinner is a job test's). */
    @Test
    public void timestampFormatDropDownRows() throws Exception {
        File file = new File(app.getFilesDir(), "note.txt");
        Files.write(file.toPath(), "note".getBytes());
        Activity stamp = open(TimestampTypeSelectionActivity.class,
                new Intent().putExtra("mime_type", "text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        Spinner formats = view(stamp.getWindow().getDecorView(), R.id.spinnerTimestampFormats, Spinner.class);
        assertTrue(formats.getAdapter().getDropDownView(0, null, formats) instanceof TextView);
    }

    @Test
    public void remoteSignatureSuccessLeadsHome() {
        ConfigureRemoteSignatureSuccessActivity done = open(ConfigureRemoteSignatureSuccessActivity.class, new Intent());
        view(done.getWindow().getDecorView(), R.id.buttonHome, Button.class).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
