/*
 * Abstract base activity that gathers what its screens share: foreground tracking, a find-me
 * alert, a consent dialog, message screens, snackbars and location and Bluetooth permission
 * prompts. On create it registers a non-exported receiver for the region-matched action and opens
 * the consent dialog until acceptance is stored in preferences; the receiver is unregistered on
 * destroy. onResume and onPause switch a private running/paused state, so the receiver shows its
 * alert only while the activity is in the foreground. Disclosure dialogs explain first and then
 * request any missing permissions under a request code. For the find-me and last-location codes,
 * onRequestPermissionsResult turns a grant into a preference flag.
 */
package com.belvovio.digitaldnang.view;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.core.views.dialogs.CustomBottomSheetDialog;
import com.belvovio.digitaldnang.extensions.AlertDialogUtils;
import com.belvovio.digitaldnang.extensions.ContextUtilities;
import com.belvovio.digitaldnang.helpers.PermissionsHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public abstract class TaskActivity extends FragmentActivity {
    private static final String TAG = TaskActivity.class.getName();
    /**
     * Starts as PAUSED and is changed only by onPause and onResume; the receiver reads it to
     * decide whether it may show a dialog.
     */
    private STATE state = STATE.PAUSED;

    private enum STATE {PAUSED, RUNNING}

    /**
     * Handles only the region-matched action, and only while RUNNING with a bonded device known.
     * In any other case the broadcast is dropped, not queued for a later resume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up on every broadcast, before the action is checked, so the dialog always
            // names the device bonded at that moment.
            BluetoothDevice lastDevice = BluetoothServiceManager.getInstance().getBondedDevice();
            String action = intent.getAction();

            if (action != null && action.equals("region_matched_action")) {
                if (state == STATE.RUNNING) {
                    if (lastDevice != null) {
                        // The device name fills the placeholder in the find-me string resource,
                        // formatted with the default locale.
                        String message = String.format(Locale.getDefault(), getString(R.string.findMe_message), lastDevice.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(TaskActivity.this);
                        builder.setTitle(R.string.findME);
                        builder.setMessage(message);
                        // Back and outside taps cannot dismiss the dialog, so OK, and with it the
                        // found notification, is the only way out.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothServiceManager.getInstance().notifyPhoneFound(TaskActivity.this);
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    };

    /**
     * Shows the non-cancelable consent dialog. Accept stores acceptance, so onCreate stops showing
     * it. Deny opens the rejection popup, which either comes back here or finishes the activity,
     * so the user cannot continue without accepting.
     */
    private void showGDPRLicenseAgreement() {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        // setting dialog message
        String text = getString(R.string.GPDR_License).replaceAll(System.getProperty("line.separator"),"");
        alertDialogBuilder.setMessage(Html.fromHtml(text));
        alertDialogBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showGDPRRejectedPopup();
            }
        });

        // show it
        alertDialogBuilder.show();
    }

    /**
     * Also non-cancelable. OK reopens the agreement and the other button finishes this activity,
     * which closes the accept/deny loop.
     */
    private void showGDPRRejectedPopup() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        // setting dialog message
        alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.mustAcceptGDPR)));
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showGDPRLicenseAgreement();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // show it
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filterSent = new IntentFilter();
        filterSent.addAction("region_matched_action");
        // Registered as not exported, so only broadcasts sent from within the app reach it. This
        // registration is paired with the unregister in onDestroy, and any subclass override must
        // keep both calls.
        ContextCompat.registerReceiver(this, receiver, filterSent, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Checked on every create, so the dialog also reappears when the activity is recreated,
        // for example after rotation, until the user accepts.
        if (!PreferencesManager.isGooglePlayServicesGDPRAccepted()){
            showGDPRLicenseAgreement();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate, so the receiver cannot outlive the activity.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // From here on, region-matched broadcasts are ignored until the next onResume.
        state = STATE.PAUSED;
    }

    @Override
    protected void onResume() {
        super.onResume();

        state = STATE.RUNNING;
    }

    /**
     * Only the two disclosure codes with a stored flag are handled here, and code 5769 falls
     * through with no effect. An empty grantResults array, as when the request is interrupted,
     * leaves every flag unchanged. Subclasses that override this should call super to keep the
     * flags updated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 5767: {//Con il permesso sul BLE si richiede anche il permesso sulla geolocalizzazione

                // Only the first entry is checked. On Android 12 and above that entry is
                // BLUETOOTH_SCAN, the first permission in the combined request; below 12 it is
                // coarse location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesManager.setInAppDisclosureLocationFindMe(true);
                }
                break;
            }
            case 5768: {//Nel dialog che identifica il device è stato cliccato sull'errore di ultima posizione e dunque serve solo il permesso sulla geolocalizzazione.

                // The request for this code asks for coarse and then fine location, so index 0 is
                // coarse location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesManager.setInAppDisclosureLocationLastLocation(true);
                }
                break;
            }
        }
    }

    /**
     * The View parameter fits a layout onClick handler, so a back button in XML can trigger the
     * standard back handling.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = this.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds but does not show the sheet, so the caller must call show() on the returned dialog.
     * The title is set only if the layout has the text view, and the adapter receives the dialog
     * itself. arrayOptions and flagsSign go to the adapter together and presumably line up by
     * index.
     */
    public BottomSheetDialog showModalDialog(String title, int[] arrayOptions, boolean[] flagsSign, MenuOptionsAdapter.OnOptionClickedListener listener) {
        BottomSheetDialog bottomSheetDialog = new CustomBottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_dialog_options);
        TextView textView = bottomSheetDialog.findViewById(R.id.textOption);
        if (textView != null) {
            textView.setText(title);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(com.infocamere.digitaldnang.R.id.recyclerView);
        MenuOptionsAdapter adapter = new MenuOptionsAdapter(this, bottomSheetDialog);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        // Set after the adapter is attached; the layout manager is already bound to the list, so
        // the orientation still applies.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        bottomSheetDialog.setCancelable(true);
        adapter.setOnOptionClickedListener(listener);
        adapter.setOptions(arrayOptions, flagsSign);
        return bottomSheetDialog;
    }

    /**
     * Posts the dialog to the UI thread, so it can be called from background threads. The dialog
     * has a title and message but no buttons.
     */
    public void showMessage(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TaskActivity.this);
                builder.setTitle(R.string.warning_alert);
                builder.setMessage(message);
                builder.show();
            }
        });
    }

    /**
     * Shared by the three overloads below, and puts the error flag and the message under the keys
     * ERROR and MESSAGE for ShowMessageActivity.
     */
    private Intent createIntentForMessage(String message, boolean error) {
        Intent intent = new Intent(this, ShowMessageActivity.class);
        intent.putExtra("ERROR", error);
        intent.putExtra("MESSAGE", message);
        return intent;
    }

    public void showMessage(String message, boolean error) {
        Intent intent = createIntentForMessage(message, error);
        // Every message overload uses request code 139, so a subclass can react in
        // onActivityResult when the message screen returns, as UnlockPinActivity does by
        // finishing.
        startActivityForResult(intent, 139);
    }

    public void showMessage(String message, boolean error, String signedFileToShare) {
        Intent intent = createIntentForMessage(message, error);
        // The share flag and path are added only when a signed file path is given; with null this
        // behaves like the two-argument overload.
        if (signedFileToShare != null) {
            intent.putExtra("SHARE_SIGNED_FILE", true);
            intent.putExtra("SIGNED_FILE_PATH", signedFileToShare);
        }
        startActivityForResult(intent, 139);
    }

    public void showMessage(String message, String timestampedFileToShare, String timestampedSourceFileToShare) {
        Intent intent = createIntentForMessage(message, false);
        // The share flag is set even when both paths are null; each path extra is added only when
        // it is non-null.
        intent.putExtra("SHARE_TIMESTAMPED_FILE", true);
        if (timestampedFileToShare != null) {
            intent.putExtra("TIMESTAMPED_FILE_PATH", timestampedFileToShare);
        }
        if (timestampedSourceFileToShare != null) {
            intent.putExtra("TIMESTAMPED_SOURCE_FILE_PATH", timestampedSourceFileToShare);
        }

        startActivityForResult(intent, 139);
    }

    /**
     * The action opens the system app-details settings screen for the package name in the Uri. The
     * NEW_TASK flag starts that screen in its own task.
     */
    public void showSnackBar(final int description, final int actionString) {
        Snackbar.make(findViewById(android.R.id.content), getString(description), Snackbar.LENGTH_LONG).setAction(getString(actionString), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", "com.infocamere.digitaldnang", null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).show();
    }

    protected void showSnackBar(int descriptionResId, int actionStringResId, View.OnClickListener onActionClickListener) {
        // Uses the long duration by default; the four-argument overload adds the action only when
        // a listener is given.
        showSnackBar(descriptionResId, actionStringResId, Snackbar.LENGTH_LONG, onActionClickListener);
    }

    protected void showSnackBar(int descriptionResId, int actionStringResId, int length, View.OnClickListener onActionClickListener) {
        Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), getString(descriptionResId), length);
        if (onActionClickListener != null) {
            mSnackbar.setAction(actionStringResId, onActionClickListener);
        }
        mSnackbar.show();
    }

    public boolean requestStoragePermissions() {
        return requestStoragePermissions(127);
    }

    protected boolean checkLocationPermissions() {
        return PermissionsHelper.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected void requestLocationPermissions(int requestCode) {
        PermissionsHelper.requestPermission(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    protected boolean checkBluetoothPermissions() {
        return ContextUtilities.checkBluetoothPermissions(this);
    }

    protected void requestBluetoothPermissions(int requestCode) {
        PermissionsHelper.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, requestCode);
    }

    protected boolean checkLocationAndBluetoothPermissions() {
        // From Android 12 (API 31), Bluetooth scan and connect are runtime permissions and are
        // required together with location. On older versions only location is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? checkLocationPermissions() && checkBluetoothPermissions() : checkLocationPermissions();
    }

    protected void requestLocationAndBluetoothPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The order is part of the contract: onRequestPermissionsResult reads grantResults[0],
            // which here is BLUETOOTH_SCAN.
            PermissionsHelper.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        } else {
            requestLocationPermissions(requestCode);
        }
    }

    protected boolean requestStoragePermissions(int requestCode) {
        return true;
    }

    /**
     * Receives one flag per button (positive, negative, neutral), so a handler can tell which
     * button closed the dialog.
     */
    public interface AlertDialogButtonListener {

        public void onButtonClick(DialogInterface dialog, boolean buttonPositiveYesOk, boolean buttonNegativeNoCancel, boolean buttonNeutralLater);
    }

    protected boolean mustShowInAppDisclosureLocationFindMe() {
        // True when the preference asks for the disclosure or when any needed permission is
        // missing. A revoked permission therefore brings the disclosure back even after it was
        // stored as done.
        return PreferencesManager.showInAppDisclosureLocationFindMe() || !checkLocationAndBluetoothPermissions();
    }

    protected boolean mustShowInAppDisclosureLocationLastLocation() {
        // Applies only when a device is stored; then it acts like the find-me check but looks at
        // location permissions alone.
        return PreferencesManager.hasDevice() && (PreferencesManager.showInAppDisclosureLocationLastLocation() || !checkLocationPermissions());
    }

    protected boolean mustShowInAppDisclosureLocationBluetooth() {
        return PreferencesManager.showInAppDisclosureLocationBluetooth() || !checkLocationAndBluetoothPermissions();
    }

    /**
     * Called with true when the user accepts and the permissions are already held, and with false
     * on deny. When a permission request is launched instead, it is not called; the outcome
     * arrives in onRequestPermissionsResult.
     */
    public interface InAppDisclosureListener {
        void onDisclosureDialogClosed(int requestCode, boolean confirmed);
    }

    protected void showInAppDisclosureLocationDialogFindMe(int requestCode, InAppDisclosureListener inAppDisclosureListener) {
        showInAppDisclosureLocationDialog(R.string.inapp_disclosure_location_title_findme, R.string.inapp_disclosure_location_message_findme, requestCode, true, inAppDisclosureListener);
    }

    protected void showInAppDisclosureLocationDialogFindMe(InAppDisclosureListener inAppDisclosureListener) {
        // Uses 5767 as the default code, the one onRequestPermissionsResult maps to the find-me
        // flag.
        showInAppDisclosureLocationDialogFindMe(5767, inAppDisclosureListener);
    }

    protected void showInAppDisclosureLocationDialogLastLocation(InAppDisclosureListener inAppDisclosureListener) {
        // Location only, under code 5768, which onRequestPermissionsResult maps to the
        // last-location flag.
        showInAppDisclosureLocationDialog(R.string.inapp_disclosure_location_title_last_position, R.string.inapp_disclosure_location_message_last_position, 5768, false, inAppDisclosureListener);
    }

    protected void showInAppDisclosureLocationDialogBluetooth(InAppDisclosureListener inAppDisclosureListener) {
        // Needs Bluetooth as well, under code 5769; the base onRequestPermissionsResult stores no
        // flag for this code.
        showInAppDisclosureLocationDialog(R.string.inapp_disclosure_location_title_bluetooth, R.string.inapp_disclosure_location_message_bluetooth, 5769, true, inAppDisclosureListener);
    }

    /**
     * Shows an accept/deny dialog with no neutral button. needBluetoothPermission selects whether
     * the combined check and request are used or only the location ones. inAppDisclosureListener
     * must be non-null whenever the user accepts with permissions already granted, or denies.
     */
    protected void showInAppDisclosureLocationDialog(int titleResId, int messageResId, int requestCode, boolean needBluetoothPermission, InAppDisclosureListener inAppDisclosureListener) {
        AlertDialogUtils.showAlertDialog(TaskActivity.this, titleResId, messageResId, R.string.accept, R.string.deny, null, false, new AlertDialogButtonListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, boolean buttonPositiveYesOk, boolean buttonNegativeNoCancel, boolean buttonNeutralLater) {
                // Dismissed before any permission request, so the system prompt does not appear on
                // top of this dialog.
                dialog.dismiss();

                if (buttonPositiveYesOk) {
                    if (needBluetoothPermission) {
                        if (!checkLocationAndBluetoothPermissions()) {
                            requestLocationAndBluetoothPermissions(requestCode);
                        } else {
                            inAppDisclosureListener.onDisclosureDialogClosed(requestCode, true);
                        }
                    } else {
                        if (!checkLocationPermissions()) {
                            requestLocationPermissions(requestCode);
                        } else {
                            inAppDisclosureListener.onDisclosureDialogClosed(requestCode, true);
                        }
                    }
                } else if (buttonNegativeNoCancel) {
                    inAppDisclosureListener.onDisclosureDialogClosed(requestCode, false);
                }
            }
        });
    }
}
