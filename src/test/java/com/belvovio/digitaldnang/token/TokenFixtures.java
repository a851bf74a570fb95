/*
 * Shared steps for the token tests, all driven through Robolectric shadows. bluetoothReady and
 * networkUp prepare the platform. startedScanService turns the app's service request into a
 * running BluetoothScanService and remembers it in a static field, so stopBluetooth can destroy
 * it. advertise sends the simulated token's advertisement to every registered BLE scan callback.
 * pickToken, authenticate and pairedToken chain these steps to reach a paired token. type, next
 * and texts are small screen helpers used by the test classes.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.BluetoothScanService;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.DevicePairingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The token of the stand-ins seen through Robolectric's Bluetooth, and the steps of its pairing. */
final class TokenFixtures {

    /**
     * PIN is what pairedToken authenticates with; PUK is what the tests type for activation and
     * unlocking.
     */
    static final String PIN = "12345678";
    static final String PUK = "87654321";

    /**
     * Holds at most one service: set by startedScanService, destroyed and cleared by
     * stopBluetooth. A second start without a stop would replace the earlier one, and only the
     * newer one would be destroyed.
     */
    private static ServiceController<BluetoothScanService> scanService;

    private TokenFixtures() {
    }

    /** Bluetooth on, location on, the permissions granted and the in-app disclosure accepted. */
    static void bluetoothReady(Application app) {
        // Grants the runtime permissions for both BLE scanning and connecting and for both
        // location levels, so any permission check the screens make passes.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        PreferencesManager.setInAppDisclosureLocationBluetooth(true);
    }

    /**
     * A connected network, and the app's process named as Android names it (Robolectric leaves
     * ApplicationInfo.processName null, so WorkManager would think it runs in another process).
     */
    static void networkUp(Application app) {
        app.getApplicationInfo().processName = app.getPackageName();
        // Each test is a new process with a new app: WorkManager starts again for this one.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Sets an old-style active NetworkInfo (Wi-Fi, connected). The newer NetworkCapabilities
        // with INTERNET and VALIDATED are then attached to the active network, so both kinds of
        // connectivity check report a usable network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Starts the scan service as the system does for the intent the app sent. */
    static ServiceController<BluetoothScanService> startedScanService(Application app) {
        // Takes the next service intent the app started from the queue. It fails if there is none,
        // or if it names a service other than BluetoothScanService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("the scan service was not started", intent);
        assertEquals(BluetoothScanService.class.getName(), intent.getComponent().getClassName());
        // create() and then startCommand(flags 0, startId 1) run the same lifecycle steps the
        // system runs for a started service.
        ServiceController<BluetoothScanService> service = Robolectric.buildService(BluetoothScanService.class, intent).create();
        service.startCommand(0, 1);
        scanService = service;
        return service;
    }

    /** The token's advertisement, as a real ScanResult, handed to the scan callbacks of the scanner. */
    static void advertise(Application app, boolean pairingMode) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device is looked up by the simulated address and given the simulated name, so scan
        // handling that checks the address or name finds it.
        BluetoothDevice device = adapter.getRemoteDevice(BTReaderNG.SIMULATED_DEVICE_ADDRESS);
        shadowOf(device).setName(BTReaderNG.SIMULATED_DEVICE_NAME);
        // parseFromBytes is not public API, so it is called by reflection. The advertising bytes
        // depend on pairingMode, which is how the normal and pairing-mode advertisements differ.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, BTReaderNG.getAdvertisingData(app, pairingMode)));
        // The RSSI is fixed at -60, and the timestamp is the current elapsed-realtime clock.
        ScanResult result = new ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos());
        // Iterates over a copy of the callback list, so a callback that stops or starts a scan
        // while handling the result does not change the list being walked.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Runs the work the callbacks posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, so no key events or IME are involved; the text change fires the
     * field's text watchers.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next activity started from the given one and checks that it is of the expected
     * class. It then builds it through create, start and resume with that intent.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The pairing screen up to the chosen key in GET_READY: the token seen, picked and Next tapped. */
    static DevicePairingActivity pickToken(Application app) throws InterruptedException {
        // Building the pairing screen is expected to start the scan service, and
        // startedScanService fails if it did not.
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class,
                new Intent(app, DevicePairingActivity.class)).setup().get();
        startedScanService(app);
        advertise(app, false);
        // Waits until the device list exists, has an adapter and holds exactly one row, the
        // simulated token.
        waitUntil(() -> {
            ListView list = pairing.findViewById(R.id.deviceListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = pairing.findViewById(R.id.deviceListView);
        // Clicks row 0 with a freshly built row view and id 0, then taps Next. Idling the main
        // looper lets the resulting state change settle.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pairing.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return pairing;
    }

    /** Types the PIN in the authentication screen and hands its answer back to the caller. */
    static void authenticate(Activity caller, String pin) {
        // The caller must have started AuthenticationActivity, and both assertions fail otherwise.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("no authentication asked", intent);
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        type(auth, R.id.pinTextView, pin);
        auth.findViewById(R.id.buttonAuth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only RESULT_OK is handed back. The caller receives the authentication screen's own
        // result intent, so any data it set reaches the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
    }

    /** Pairs the stand-in token (its card already active) through the pairing screen. */
    static DevicePairingActivity pairedToken(Application app) throws InterruptedException {
        bluetoothReady(app);
        DevicePairingActivity pairing = pickToken(app);
        // After pickToken, the pairing-mode advertisement makes the pairing screen ask for
        // authentication.
        advertise(app, true);
        waitUntil(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        authenticate(pairing, PIN);
        // Pairing completes off the test thread, so the status is polled.
        waitUntil(PreferencesManager::checkPairingStatus);
        // Consumes the message screen that the pairing opened, so tests start with no pending
        // activity from the pairing screen.
        shadowOf(pairing).getNextStartedActivity();
        return pairing;
    }

    /** Stops the scan service as the system does (its scan timer ends with it). */
    static void stopBluetooth(Application app) {
        // The manager is asked to stop the service first. The controller, if one was started, is
        // then destroyed and cleared, so the next test starts with none.
        BluetoothServiceManager.getInstance().stopService(app);
        if (scanService != null) {
            scanService.destroy();
            scanService = null;
        }
    }

    /**
     * Collects the text of every TextView in a view tree, depth-first, one line per TextView. For
     * example, a group holding "A" and a sub-group holding "B" gives "A\nB\n"; any other view adds
     * nothing.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
