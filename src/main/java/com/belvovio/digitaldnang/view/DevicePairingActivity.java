/*
 * Guides the user through pairing a Bluetooth signing device as a small stage machine, where each
 * STAGE has a fragment and changeStage swaps it into the frame layout. Discovery and loss
 * broadcasts, received only while the activity is resumed, update a shared device list that moves
 * the flow between POWER_ON and LIST. Tapping a device moves to GET_READY, and once that device
 * reports it is pairing, a bond is made if needed and the smartcard status is checked. From there
 * the flow goes to activation or to authentication, whose PIN result drives certificate reading
 * and the final message. Failures clear the stored in-pairing and current device before reporting.
 */
package com.belvovio.digitaldnang.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.GetCertificatesTask;
import com.belvovio.digitaldnang.controller.task.PairingTask;
import com.belvovio.digitaldnang.controller.task.SmartcardCheckStatusTask;
import com.belvovio.digitaldnang.controller.utils.LocationSettingHelper;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DevicePairingActivity extends TaskActivity implements TaskActivity.InAppDisclosureListener {
    private final static String TAG = DevicePairingActivity.class.getName();

    /**
     * Request code for SmartcardActivationActivity; in onActivityResult RESULT_OK continues to
     * authentication and any other result aborts the pairing.
     */
    private final static int ACTIVATE_SMARTCARD_REQUEST_CODE = 3011;

    /**
     * Passed to the location settings dialog; whatever result comes back with it, onActivityResult
     * starts the BLE scan.
     */
    private static final int REQUEST_CODE_LOCATION_SETTING = 2017;
    /**
     * When this permission request returns, the Bluetooth service is started without looking at
     * what was granted.
     */
    private static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 2019;

    // Android components
    private ImageButton backButton;

    /**
     * One slot per STAGE, indexed by ordinal, so six entries; NEED_PIN stays null, and changeStage
     * then only records the stage without swapping the view.
     */
    private Fragment[] fragments = new Fragment[STAGE.values().length];

    /**
     * Device tapped in the list; cleared whenever the flow returns to POWER_ON and later replaced
     * by the copy stored in PreferencesManager.
     */
    private BluetoothDeviceInfo selectedDevice;

    /**
     * Devices seen by discovery broadcasts, guarded by its own monitor; a rediscovered device is
     * removed and appended, so its entry moves to the end with the newest info.
     */
    private final List<BluetoothDeviceInfo> devices = new ArrayList<>();

    private STAGE currentStage = STAGE.POWER_ON;

    /**
     * True between onPause and onResume; while set, changeStage defers fragment transactions.
     */
    private boolean isPaused = false;

    /**
     * Set when a stage change could not be shown; onResume replays resetStage once and clears the
     * flag.
     */
    private boolean resetMachineState = false;

    private TextView configureRemoteSign;

    private STAGE resetStage;

    /**
     * Read from the launching intent's open_homepage extra; decides whether gotoHomeActivity opens
     * HomeActivity before finishing.
     */
    private boolean openHomepage = false;

    /**
     * Handles the two app-defined actions registered in onResume; a broadcast without the
     * device_param extra is ignored, otherwise discovered versus lost is passed on as a boolean.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals("device_discovered_action") ||
                        action.equals("device_lost_action")) {
                    if (intent.getExtras() != null && intent.getExtras().containsKey("device_param")) {
                        BluetoothDeviceInfo deviceInfo = (BluetoothDeviceInfo) intent.getExtras().get("device_param");
                        deviceStatusChanged(action.equals("device_discovered_action"), deviceInfo);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
        backButton = findViewById(R.id.backButton);
        configureRemoteSign = findViewById(R.id.configureRemoteSign);

        // Message stages share PairingMessageFragment with different texts; only LIST has its own
        // fragment type.
        fragments[STAGE.POWER_ON.ordinal()] = createMessageFragment(R.string.pairing_poweron_message);
        fragments[STAGE.LIST.ordinal()] = new PairingListFragment();
        fragments[STAGE.GET_READY.ordinal()] = createMessageFragment(R.string.pairing_getready_message);
        fragments[STAGE.PAIRING.ordinal()] = createMessageFragment(R.string.pairing_in_progress);
        fragments[STAGE.NEED_PIN.ordinal()] = null;
        fragments[STAGE.CHECKING_STATUS.ordinal()] = createMessageFragment(R.string.checking_status_message);

        ((PairingListFragment) fragments[STAGE.LIST.ordinal()]).setListener(new PairingListFragment.PairingListFragmentListener() {
            @Override
            public void onDeviceSelected(BluetoothDeviceInfo device) {
                // Persisting the choice lets deviceStatusChanged read it back once the device
                // reports it is pairing.
                selectedDevice = device;
                PreferencesManager.setCurrentDeviceInPairing(selectedDevice);
                changeStage(STAGE.GET_READY);
            }
        });

        // The list appears only when the first discovery broadcast arrives, so POWER_ON is shown
        // until then.
        changeStage(STAGE.POWER_ON);

        checkBluetooth();
        // From Android 12 the service starts here only if Bluetooth permissions are already held;
        // otherwise the permission result callback starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!checkBluetoothPermissions()) {
                requestBluetoothPermissions(REQUEST_CODE_BLUETOOTH_PERMISSION);
            } else BluetoothServiceManager.getInstance().startService(this);
        } else BluetoothServiceManager.getInstance().startService(this);

        // Scanning starts only after the disclosure is accepted and location is on; a location
        // dialog that returns a result still leads to a scan through onActivityResult.
        if (mustShowInAppDisclosureLocationBluetooth()) {
            showInAppDisclosureLocationDialogBluetooth(this);
        } else {
            if (LocationSettingHelper.isLocationEnabled(this)) {
                startBleScan();
            } else {
                LocationSettingHelper.showLocationSettingDialog(this, REQUEST_CODE_LOCATION_SETTING);
            }
        }
        configureRemoteSign.setOnClickListener(v -> {
            Intent intent = new Intent(DevicePairingActivity.this, SettingsSignatureActivity.class);
            startActivity(intent);
        });

        openHomepage = getIntent().getBooleanExtra("open_homepage", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are delivered only while the
        // activity is in the foreground.
        this.unregisterReceiver(receiver);
        this.isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("device_discovered_action");
        filter.addAction("device_lost_action");
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        this.isPaused = false;
        // Replays a stage change that happened while paused; for example, a list that empties in
        // the background shows POWER_ON on return.
        if (this.resetMachineState) {
            this.resetMachineState = false;
            changeStage(resetStage);
        }

        // Rechecked on every resume so the link reflects settings changed while another activity
        // was in front.
        if (PreferencesManager.isRemoteSignatureConfigured()) {
            configureRemoteSign.setVisibility(View.GONE);
        } else configureRemoteSign.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDisclosureDialogClosed(int requestCode, boolean isAccepted) {
        // Only request code 5769 is handled; the answer is stored, and a refusal closes the screen
        // only when Google Play Services GDPR was accepted, otherwise the screen stays open
        // without scanning.
        if (requestCode == 5769) {
            PreferencesManager.setInAppDisclosureLocationBluetooth(isAccepted);
            if (isAccepted) {
                startBleScan();
            } else if (PreferencesManager.isGooglePlayServicesGDPRAccepted()) {
                gotoHomeActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5769:
                // An empty grantResults array counts as refused.
                boolean isAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                onDisclosureDialogClosed(requestCode, isAccepted);
                break;
            case REQUEST_CODE_BLUETOOTH_PERMISSION:
                BluetoothServiceManager.getInstance().startService(this);
                break;
            // Scanning starts only if the first permission was granted; otherwise a snackbar shows
            // an explanation with a settings action label.
            case 129:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startBleScan();
                else
                    showSnackBar(R.string.bluetooth_permission_denied_explanation, R.string.settings);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the AuthenticationActivity launched by startAuthentication: OK carries the PIN
        // in auth_pin_value and moves on to reading certificates, cancel forgets the device and
        // returns to the list, and other result codes do nothing.
        if (requestCode == 130) {
            if (resultCode == Activity.RESULT_OK) {
                // If the get-ready fragment has no view yet, only the stage change and certificate
                // read happen.
                View fragView = fragments[STAGE.GET_READY.ordinal()].getView();
                if (fragView != null) fragView.setVisibility(View.INVISIBLE);
                changeStage(STAGE.PAIRING);
                getCertificates(data.getStringExtra("auth_pin_value"));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PreferencesManager.removeDevice();
                changeStage(STAGE.LIST);
            }
        } else if (139 == requestCode) {
            gotoHomeActivity();
        } else if (REQUEST_CODE_LOCATION_SETTING == requestCode) {
            startBleScan();
        } else if (ACTIVATE_SMARTCARD_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                startAuthentication();
            } else {
                PreferencesManager.removeDeviceInPairing();
                PreferencesManager.removeDevice();
                showMessage(getString(R.string.activating_smartcard_error_message), true);
            }
        }
    }

    /**
     * Always finishes; HomeActivity is opened first only when the launch intent asked for it.
     */
    private void gotoHomeActivity() {
        if (openHomepage) startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key to the same stage-dependent handling as the on-screen back
        // button.
        this.onBackPressed(null);
    }

    @Override
    public void onBackPressed(View view) {
        // Back from POWER_ON or LIST always opens HomeActivity and finishes, regardless of
        // openHomepage; GET_READY returns to the list, and the other stages ignore back.
        switch (currentStage) {
            case POWER_ON:
            case LIST:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DevicePairingActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;

            case GET_READY:
                changeStage(STAGE.LIST);
                break;
        }
    }

    private void startBleScan() {
        BluetoothServiceManager.getInstance().startScan(this, true);
    }

    /**
     * The text is resolved now and stored in the arguments, so the fragment reads it from there.
     */
    private PairingMessageFragment createMessageFragment(int stringResId) {
        PairingMessageFragment fragment = new PairingMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PairingMessageFragment.TEXT_MESSAGE, getString(stringResId));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Synchronized so two callers cannot interleave the stage update and the fragment commit.
     */
    private synchronized void changeStage(final STAGE newStage) {
        Log.d(TAG, String.format(Locale.getDefault(), "STAGE %s -> %s", this.currentStage.name(), newStage.name()));
        // Recorded even when the fragment cannot be shown, so deviceStatusChanged sees the new
        // stage at once.
        this.currentStage = newStage;

        if (STAGE.POWER_ON == newStage) {
            // Clear selected device
            selectedDevice = null;
        }

        final Fragment newFragment = fragments[newStage.ordinal()];
        if (newFragment != null) {
            // Back is hidden only during PAIRING.
            backButton.setVisibility(STAGE.PAIRING == newStage ? View.INVISIBLE : View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            // Flushes queued transactions so this replace is applied after any earlier one.
            fm.executePendingTransactions();
            if (!this.isPaused && !fm.isDestroyed()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameLayout, newFragment);
                // Allowing state loss lets the commit go through if state was already saved; the
                // isPaused check covers the paused case.
                ft.commitAllowingStateLoss();
            } else {
                Log.d(TAG, "FragmentManager is destroyed");
                // Remembers the stage so onResume can show it.
                this.resetMachineState = true;
                this.resetStage = this.currentStage;
            }
        }
    }

    /**
     * Applies one discovery or loss to the list and advances the stage: from POWER_ON any event
     * shows the list, in LIST an empty list falls back to POWER_ON, and in GET_READY only an event
     * for the selected device flagged as pairing continues.
     */
    private void deviceStatusChanged(Boolean discovered, BluetoothDeviceInfo deviceInfo) {
        synchronized (devices) {
            if (discovered) {
                // contains and remove rely on BluetoothDeviceInfo.equals, so a device appears in
                // the list at most once.
                if (devices.contains(deviceInfo)) {
                    devices.remove(deviceInfo);
                }
                devices.add(deviceInfo);
            } else {
                devices.remove(deviceInfo);
            }
            // A loss event also moves POWER_ON to LIST; the fragment receives the same shared list
            // object.
            if (STAGE.POWER_ON == currentStage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update the devices in the list
                        ((PairingListFragment) fragments[STAGE.LIST.ordinal()]).setDevices(devices);
                    }
                });
                changeStage(STAGE.LIST);
            } else if (STAGE.LIST == currentStage) {
                if (devices.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Update the devices in the list
                            ((PairingListFragment) fragments[STAGE.LIST.ordinal()]).setDevices(devices);
                        }
                    });
                } else changeStage(STAGE.POWER_ON);
            } else if (STAGE.GET_READY == currentStage) {
                // selectedDevice is null after any return to POWER_ON, so events arriving then
                // never match here.
                if (deviceInfo.equals(selectedDevice) && deviceInfo.isPairing()) {
                    changeStage(STAGE.CHECKING_STATUS);
                    // The copy saved at the list tap becomes the current device before bonding.
                    selectedDevice = PreferencesManager.getCurrentDeviceInPairing();
                    PreferencesManager.setCurrentDevice(selectedDevice);
                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(selectedDevice.getAddress());
                    // Bonding runs only for an unbonded device; an already bonded one goes
                    // straight to the smartcard check.
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        PairingTask pairingTask = new PairingTask(this, getString(R.string.pairing_in_progress));
                        pairingTask.setSilentMode(true);
                        pairingTask.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
                            @Override
                            public void taskCompleted(AsyncTaskResult result) {
                                Exception exception = result.getException();
                                // No exception with a false value counts as failure and shows the
                                // generic pairing_failed text.
                                boolean value = exception == null && (Boolean) result.getValue();
                                if (value) {
                                    startSmartcardCheckActivation();
                                } else {
                                    PreferencesManager.removeDeviceInPairing();
                                    PreferencesManager.removeDevice();
                                    showMessage(exception != null ? exception.getMessage() : getString(R.string.pairing_failed), true);
                                }
                            }
                        });
                        pairingTask.execute(bluetoothDevice.getName());
                    } else startSmartcardCheckActivation();
                }
            }
        }
    }

    /**
     * A null value means no activation is needed and authentication follows; a non-null value is
     * passed on as the serial number to activate.
     */
    private void startSmartcardCheckActivation() {
        SmartcardCheckStatusTask statusTask = new SmartcardCheckStatusTask(DevicePairingActivity.this);
        statusTask.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                if (result.getException() != null) {
                    showMessage(getString(R.string.generic_error_message), true);
                    PreferencesManager.removeDeviceInPairing();
                    PreferencesManager.removeDevice();
                } else {
                    if (result.getValue() == null)
                        startAuthentication();
                    else
                        startSmartcardActivation((String) result.getValue());
                }
            }
        });
        statusTask.execute();
    }

    private void startAuthentication() {
        // Posted to the UI thread because it is called from task callbacks as well as from
        // onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DevicePairingActivity.this, AuthenticationActivity.class);
                intent.putExtra("header_large", true);
                // Request code 130 routes the PIN result back to onActivityResult.
                startActivityForResult(intent, 130);
            }
        });
    }

    private void startSmartcardActivation(String serialNumber) {
        Intent intent = new Intent(this, SmartcardActivationActivity.class);
        intent.putExtra("SERIAL_NUMBER", serialNumber);
        startActivityForResult(intent, ACTIVATE_SMARTCARD_REQUEST_CODE);
    }

    private void getCertificates(String pin) {
        StorageUtils.clearMwCache(this.getBaseContext());
        GetCertificatesTask task = new GetCertificatesTask(DevicePairingActivity.this, getString(R.string.reading_certificates));
        task.setSilentMode(true);
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                // Clear the device
                PreferencesManager.removeDeviceInPairing();
                // The in-pairing device is dropped on success and failure alike; only failure also
                // removes the current device.
                Exception exception = result.getException();
                if (exception != null) {
                    PreferencesManager.removeDevice();
                    showMessage(exception.getMessage(), true);
                } else {
                    // The value is cast to CryptokiCertificate[] and saved as a list, then the
                    // monitored regions are refreshed.
                    PreferencesManager.saveCertificates
                            (Arrays.asList((CryptokiCertificate[]) result.getValue()));
                    BluetoothServiceManager.getInstance().updateMonitoredRegions(DevicePairingActivity.this);
                    showMessage(getString(R.string.pairing_ok), false);
                }
            }
        });
        task.execute(pin);
    }

    /**
     * Prompts only when the adapter is off; OK asks the adapter to turn on directly, Cancel just
     * closes the dialog, and onCreate carries on either way.
     */
    private void checkBluetooth() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (!adapter.isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning)
                        .setMessage(R.string.bluetooth_disabled)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.enable();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The order only sets each stage's index into fragments; the transitions are decided by the
     * callers of changeStage.
     */
    private enum STAGE {
        POWER_ON,
        LIST,
        GET_READY,
        NEED_PIN,
        PAIRING,
        CHECKING_STATUS
    }
}
