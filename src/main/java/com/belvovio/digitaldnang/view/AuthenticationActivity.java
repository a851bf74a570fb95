/*
 * Collects a PIN, optionally confirmed by fingerprint, and returns it to the caller as the
 * activity result together with the index of the chosen tab. The three tabs are PIN, fingerprint
 * and PIN, and fingerprint only, and their indices equal the AUTHENTICATION_METHOD ordinals.
 * Because of that, the method saved in PreferencesManager picks the starting tab and can open the
 * fingerprint dialog straight away. Tabs and the submit button stay disabled until a reader device
 * counts as available. The receiver updates that state from discovered and lost broadcasts between
 * onResume and onPause, and FingerprintUiHelper reports back through onAuthenticated and onError.
 */
package com.belvovio.digitaldnang.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.exception.PreferencesException;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.FingerprintUiHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class AuthenticationActivity extends Hilt_AuthenticationActivity implements FingerprintUiHelper.Callback {

    private enum AUTHENTICATION_METHOD {
        PIN,
        TOUCHID_AND_PIN,
        TOUCHID,
        FACEID;

        /**
         * Maps a stored number to a method: 1, 2 and 3 give TOUCHID_AND_PIN, TOUCHID and FACEID,
         * and 0 or any other value falls back to PIN (for example 7 gives PIN). The ordinals equal
         * the tab indices, so a result's ordinal is used directly as a tab index.
         */
        public static AUTHENTICATION_METHOD valueOf(Integer value) {
            AUTHENTICATION_METHOD method = PIN;

            switch (value) {
                case 1:
                    method = TOUCHID_AND_PIN;
                    break;
                case 2:
                    method = TOUCHID;
                    break;
                case 3:
                    method = FACEID;
                    break;
            }

            return method;
        }

    }

    private AutoCompleteTextView pinTextView;
    private Button authButton;
    private TabHost tabHost;
    private FingerprintManager fingerprintManager;
    /**
     * Stays NOT_SUPPORTED below API 23, because checkFingerprintStatus only changes it from that
     * level up.
     */
    private FINGERPRINT_STATUS fingerprintStatus = FINGERPRINT_STATUS.NOT_SUPPORTED;
    private AlertDialog fingerprintDialog;
    /**
     * This helper and fingerprintDialog are built only by prepareFingerprintDialog, which runs
     * only when the status is CAN_USE; otherwise both stay null.
     */
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Set from validatePIN's argument just before the dialog shows; onAuthenticated reads it to
     * choose between storing the typed PIN and loading the stored one.
     */
    private boolean needToSaveCredentials = false;
    private View bannerDeviceNotDiscoverable;
    /**
     * Whichever header is in use; updateDeviceBanner paints its background white while the banner
     * is visible.
     */
    private View header;

    /**
     * Set by the broadcast receiver through enableView; it is one of the two ways
     * isDeviceAvailable can return true.
     */
    private final AtomicBoolean deviceDiscovered = new AtomicBoolean(false);

    private BroadcastReceiver receiver;

    @Inject
    Bit4Crash crashService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication);
        // Must run before the tabs are added, since their enabled state and the fingerprint setup
        // below both read fingerprintStatus.
        checkFingerprintStatus();

        // Only an explicit header_large of true shows the large header; a missing extra or false
        // keeps the small one, and header always points at the one in use.
        if (getIntent().hasExtra("header_large")) {
            boolean headerLarge = getIntent().getBooleanExtra("header_large", false);
            if (headerLarge) {
                findViewById(R.id.header).setVisibility(View.VISIBLE);
                findViewById(R.id.small_header).setVisibility(View.GONE);
                header = findViewById(R.id.header);
            } else {
                header = findViewById(R.id.small_header);
            }
        } else {
            header = findViewById(R.id.small_header);
        }
        findViewById(R.id.backButton).setVisibility(View.VISIBLE);

        tabHost = findViewById(R.id.authTabHost);
        tabHost.setup();
        // Recolors every tab title: white for the selected index and colorAccentDark for the rest,
        // so selecting tab 1 makes titles 0 and 2 dark.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.cellTitle);
                    tv.setTextColor(tabHost.getCurrentTab() == i ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccentDark));
                }
            }
        });

        // tab1: PIN - tab2: TouchID and PIN - tab3: TouchID
        addTabHost(R.id.authtab1, R.string.authentication_mode_pin, true);
        // The call order fixes each tab's index to the matching AUTHENTICATION_METHOD ordinal, and
        // both fingerprint tabs start disabled unless the status is CAN_USE.
        addTabHost(R.id.authtab2, R.string.authentication_mode_touchidpin, FINGERPRINT_STATUS.CAN_USE == fingerprintStatus);
        addTabHost(R.id.authtab3, R.string.authentication_mode_touchid, FINGERPRINT_STATUS.CAN_USE == fingerprintStatus);
        // Runs only after all three tabs exist, because enableTabHost reaches children 0 to 2 by
        // index.
        enableTabHost(isDeviceAvailable());


        authButton = findViewById(R.id.buttonAuth);
        pinTextView = findViewById(R.id.pinTextView);
        pinTextView.requestFocus();
        pinTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field always disables the button. A non-empty field enables it only
                // while a device is available and otherwise leaves the current state, so typing
                // before discovery keeps it disabled until enableView runs.
                if (s.toString().equals(""))
                    authButton.setEnabled(false);
                else if (isDeviceAvailable())
                    authButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done key acts like the button only while the button is enabled, so it
                // follows the same empty-field and device checks; returning false lets the IME
                // handle the action normally.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (authButton.isEnabled()) {
                        AuthenticationActivity.this.validatePIN(true);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        bannerDeviceNotDiscoverable = findViewById(R.id.banner_device_notdiscoverable);

        // Without a usable fingerprint, this text is replaced by the reason. NOT_SUPPORTED matches
        // no case and keeps the general unsupported message, and the dialog is prepared only in
        // the CAN_USE branch.
        if (fingerprintStatus != FINGERPRINT_STATUS.CAN_USE) {
            int msg = R.string.nofingerprint_support_description;
            switch (fingerprintStatus) {
                case UNKNOWN:
                    msg = R.string.nofingerprint_manager_description;
                    break;
                case NOT_DETECTED:
                    msg = R.string.nofingerprint_hardware_description;
                    break;
                case NOT_ENROLLED:
                    msg = R.string.nofingerprint_description;
                    break;
                case PERMISSION_DENIED:
                    msg = R.string.nofingerprint_granted_description;
                    break;
            }
            ((TextView) findViewById(R.id.textViewTab1)).setText(msg);
        } else
            prepareFingerprintDialog();

        // Restores the saved method. For a fingerprint method with usable hardware it selects the
        // matching tab, and if a device is already available it calls validatePIN(false); for the
        // two fingerprint tabs this opens the dialog without marking credentials to be saved.
        AUTHENTICATION_METHOD method = AUTHENTICATION_METHOD.valueOf(PreferencesManager.getAuthenticationMethod());
        if (method != AUTHENTICATION_METHOD.PIN && fingerprintStatus == FINGERPRINT_STATUS.CAN_USE) {
            tabHost.setCurrentTab(method.ordinal());
            if (isDeviceAvailable())
                validatePIN(false);
        }

        // Created once here but registered only between onResume and onPause; broadcasts with a
        // null or unrelated action are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "device_discovered_action":
                            enableView(true);
                            break;
                        case "device_lost_action":
                            enableView(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed(View view) {
        super.onBackPressed(view);
        // Finishes with RESULT_CANCELED so the caller sees that PIN entry was abandoned.
        cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver gets broadcasts only while the
        // activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("device_discovered_action");
        intentFilter.addAction("device_lost_action");
        // Registered as not exported, so broadcasts sent by other apps are not delivered to it.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Rechecks the banner because discovery broadcasts sent while the receiver was
        // unregistered were not received.
        updateDeviceBanner();
    }

    /**
     * Checks permission, then the service, then the hardware, then enrollment, and stores the
     * first step that fails; for example, granted permission with hardware but no enrolled finger
     * gives NOT_ENROLLED. fingerprintManager is assigned only when permission is granted.
     */
    private void checkFingerprintStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                if (fingerprintManager == null)
                    fingerprintStatus = FINGERPRINT_STATUS.UNKNOWN;
                else if (!fingerprintManager.isHardwareDetected())
                    fingerprintStatus = FINGERPRINT_STATUS.NOT_DETECTED;
                else if (!fingerprintManager.hasEnrolledFingerprints())
                    fingerprintStatus = FINGERPRINT_STATUS.NOT_ENROLLED;
                else
                    fingerprintStatus = FINGERPRINT_STATUS.CAN_USE;
            } else
                fingerprintStatus = FINGERPRINT_STATUS.PERMISSION_DENIED;
        }
    }

    /**
     * Compared only by identity here; CAN_USE is the one value that enables the fingerprint tabs
     * and the dialog.
     */
    private enum FINGERPRINT_STATUS {NOT_SUPPORTED, PERMISSION_DENIED, NOT_DETECTED, NOT_ENROLLED, CAN_USE, UNKNOWN}

    /**
     * Adds one tab whose tag is the label text and whose content is the given layout id. active
     * only sets the enabled state of the indicator view, and tabs take their indices in call
     * order.
     */
    private void addTabHost(int layout, int label, boolean active) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(label));
        tabSpec.setContent(layout);
        View view = getLayoutInflater().inflate(R.layout.tab_layout, null);
        view.setEnabled(active);
        TextView labelTextView = (TextView) view.findViewById(R.id.cellTitle);
        labelTextView.setText(getString(label));
        // getDimension already returns pixels, so the size is applied in pixels to avoid scaling
        // it twice.
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tabHostTitleSize));
        tabSpec.setIndicator(view);
        tabHost.addTab(tabSpec);
    }

    /**
     * Saved method s, current tab c. When c is 0, or c is 1 and s is 0, the PIN is
     * submitted directly and c is saved as the method. When c is 2, or c is 1 and s is 1, 2 or 3, the
     * fingerprint dialog is shown. Example: tab 1 with s = 2 shows the dialog; tab 1 with s = 0
     * saves 1 and submits.
     */
    private void validatePIN(boolean connectReader) {
        if (tabHost.getCurrentTab() <= AUTHENTICATION_METHOD.TOUCHID_AND_PIN.ordinal() && (tabHost.getCurrentTab() != AUTHENTICATION_METHOD.TOUCHID_AND_PIN.ordinal() || PreferencesManager.getAuthenticationMethod() < AUTHENTICATION_METHOD.TOUCHID_AND_PIN.ordinal())) {
            PreferencesManager.setAuthenticationMethod(tabHost.getCurrentTab());
            submitPIN();
        } else {
            // true when called from the button or the Done key, false when called from the
            // automatic start in onCreate or enableView.
            needToSaveCredentials = connectReader;
            // Showing the dialog fires its show listener, which starts fingerprint listening; the
            // outcome arrives in onAuthenticated or onError.
            fingerprintDialog.show();
        }
    }

    /**
     * Returns the current field text under auth_pin_value and the selected tab index under
     * auth_current_method with RESULT_OK, then finishes.
     */
    private void submitPIN() {
        hideKeyboard();
        String pin = pinTextView.getText().toString();
        Intent data = new Intent();
        data.putExtra("auth_pin_value", pin);
        data.putExtra("auth_current_method", tabHost.getCurrentTab());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sets up one reusable dialog: showing it starts the helper listening, and dismissing it stops
     * listening and clears the PIN field.
     */
    private void prepareFingerprintDialog() {
        View fingerprintContent = getLayoutInflater().inflate(R.layout.dialog_fingerprint, null);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mFingerprintUiHelper = new FingerprintUiHelper(fingerprintManager, vibrator, (ImageView) fingerprintContent.findViewById(R.id.fingerprint_icon), (TextView) fingerprintContent.findViewById(R.id.fingerprint_status), this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Cancel clears the field and the stored credentials. On tab 1 it also ends the activity
        // as cancelled; on other tabs the activity stays open for another try.
        dialogBuilder.setView(fingerprintContent).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pinTextView.setText("");
                PreferencesManager.resetCredentials();
                if (tabHost.getCurrentTab() == AUTHENTICATION_METHOD.TOUCHID_AND_PIN.ordinal())
                    cancel();
            }
        });
        fingerprintDialog = dialogBuilder.create();
        // Not cancelable, so back presses and outside taps don't close it; only the cancel button
        // or the dismiss in onAuthenticated does.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                mFingerprintUiHelper.startListening(AuthenticationActivity.this);
            }
        });
        fingerprintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pinTextView.setText("");
                mFingerprintUiHelper.stopListening();
            }
        });
    }

    public void onAuthenticationButtonClick(View view) {
        validatePIN(true);
    }

    /**
     * Shared by back navigation and by the dialog's cancel on tab 1.
     */
    private void cancel() {
        hideKeyboard();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * When no device is available, waits 5 seconds and checks again, showing the banner and a
     * white header only if the device is still missing; a device found during the wait never shows
     * the banner. When a device is available, both are hidden at once.
     */
    private void updateDeviceBanner() {
        if (!isDeviceAvailable()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean discoverAvailable = !isDeviceAvailable();
                            bannerDeviceNotDiscoverable.setVisibility(discoverAvailable ? View.VISIBLE : View.GONE);
                            header.setBackgroundColor(discoverAvailable ? Color.WHITE : Color.TRANSPARENT);
                        }
                    });
                }
            }, 5000);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerDeviceNotDiscoverable.setVisibility(View.GONE);
                    header.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
    }

    private boolean isDeviceAvailable() {
        // True if a discovery broadcast set the flag, or if a device is saved and BTReaderNG has a
        // pending connection for its name; with no saved device and no broadcast it returns false.
        return deviceDiscovered.get() || (PreferencesManager.hasDevice() && BTReaderNG.getPendingConnection(PreferencesManager.getCurrentDevice().getName()) != null);
    }

    /**
     * Tab 0 follows enable alone, while tabs 1 and 2 also need CAN_USE, so without a usable
     * fingerprint they stay disabled even when a device appears.
     */
    private void enableTabHost(boolean enable) {
        tabHost.getTabWidget().getChildAt(0).setEnabled(enable);
        tabHost.getTabWidget().getChildAt(1).setEnabled(enable && FINGERPRINT_STATUS.CAN_USE == fingerprintStatus);
        tabHost.getTabWidget().getChildAt(2).setEnabled(enable && FINGERPRINT_STATUS.CAN_USE == fingerprintStatus);
    }

    private void enableView(boolean enabled) {
        // The flag is written under its own lock, and the refresh is posted to the main thread
        // because it touches views.
        synchronized (deviceDiscovered) {
            deviceDiscovered.set(enabled);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDeviceBanner();
                    enableTabHost(isDeviceAvailable());
                    // A device that becomes available re-enables the button only if a PIN is
                    // already typed; an unavailable device always disables it.
                    if (isDeviceAvailable()) {
                        if (pinTextView.getText().length() > 0)
                            authButton.setEnabled(true);
                    } else
                        authButton.setEnabled(false);
                    // Repeats the restore from onCreate, so a saved fingerprint method reopens the
                    // dialog on every discovered broadcast.
                    if (isDeviceAvailable()) {
                        AUTHENTICATION_METHOD method = AUTHENTICATION_METHOD.valueOf(PreferencesManager.getAuthenticationMethod());
                        if (method != AUTHENTICATION_METHOD.PIN && fingerprintStatus == FINGERPRINT_STATUS.CAN_USE) {
                            tabHost.setCurrentTab(method.ordinal());
                            validatePIN(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAuthenticated() {
        // Posted to the UI thread because it closes the dialog and reads and writes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fingerprintDialog.dismiss();
                // After a manual submit, the typed PIN and current tab are stored. If storing
                // fails, the error is logged and shown, but the typed PIN is still returned.
                if (needToSaveCredentials) {
                    try {
                        PreferencesManager.setAuthenticationPinValue(pinTextView.getText().toString());
                        PreferencesManager.setAuthenticationMethod(tabHost.getCurrentTab());
                    } catch (PreferencesException e) {
                        crashService.log(e);
                        e.printStackTrace();
                        Toast.makeText(AuthenticationActivity.this, getString(R.string.unable_to_cipher_data), Toast.LENGTH_LONG).show();
                    }
                    submitPIN();
                } else {
                    // After an automatic start, only the fingerprint-only tab uses the result,
                    // loading and returning the stored PIN; on tab 1 the dialog just closes so the
                    // user can type. If reading the stored PIN fails, nothing is returned and the
                    // activity stays open.
                    if (tabHost.getCurrentTab() == AUTHENTICATION_METHOD.TOUCHID.ordinal()) {
                        try {
                            String pin = PreferencesManager.getAuthenticationPinValue();
                            pinTextView.setText(pin);
                            submitPIN();
                        } catch (PreferencesException e) {
                            crashService.log(e);
                            e.printStackTrace();
                            Toast.makeText(AuthenticationActivity.this, getString(R.string.unable_to_decipher_data), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onError() {
        // A failed fingerprint attempt clears any typed PIN.
        pinTextView.setText("");
    }
}
