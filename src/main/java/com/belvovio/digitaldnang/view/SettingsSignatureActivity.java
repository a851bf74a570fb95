/*
 * Settings screen where the user picks a cloud storage, sets up how the graphic signature looks,
 * and links a remote signature account. Handlers wired in onCreate write each choice to
 * PreferencesManager and then call updateSignaturePreview, which rebuilds the preview from those
 * preferences, the current certificate and the last geocoded address. Work that leaves the screen
 * (gallery, camera, signature drawing, cloud login, location settings, remote sign setup) is
 * started with a request code that onActivityResult or onRequestPermissionsResult matches to
 * finish it. A new cloud storage is set up only after the current one is revoked. tempStorage and
 * mustShowCloudStorageAuth carry the pending choice across the login round trip.
 */
package com.belvovio.digitaldnang.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage;
import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorageImpl;
import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.selectors.CertificateSelector;
import com.belvovio.bit4signtool.sign.models.SignatureImageType;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.bms.core.tasks.OnFailureListener;
import com.belvovio.bms.core.tasks.OnSuccessListener;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.FetchAddressIntentService;
import com.belvovio.digitaldnang.controller.service.OperationsDatabaseService;
import com.belvovio.digitaldnang.controller.utils.CloudSyncUtils;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.extensions.ProfilesUtils;
import com.belvovio.digitaldnang.helpers.PermissionsHelper;
import com.belvovio.digitaldnang.model.RemoteProfile;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteCertificatesListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class SettingsSignatureActivity extends Hilt_SettingsSignatureActivity {

    private static final String TAG = SettingsSignatureActivity.class.getName();
    /**
     * Request code for the remote certificate list. Its result, not the launch, decides whether
     * the remote sign cell is rebound to the configure flow.
     */
    private static final int REQUEST_CODE_REMOVE_REMOTE_SIGN = 10003;
    /**
     * Request code for the remote signature setup screen. A RESULT_OK reply rebinds the cell to
     * show the username and open the certificate list.
     */
    private static final int REQUEST_CODE_CONFIGURE_REMOTE_SIGN = 10002;
    /**
     * Passed to requestStoragePermissions. The matching branch in onRequestPermissionsResult
     * replays the stored cloud storage choice.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSIONS = 6007;
    /**
     * Used when asking for the camera permission. On a grant the camera intent is sent again, so
     * the user does not have to reopen the menu.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 6008;

    @Inject
    CloudSyncUtils cloudSyncUtils;
    @Inject
    ProfilesRepository profilesRepository;
    @Inject
    Bit4Crash crashService;
    @Inject
    Bit4LocationManager locationService;

    /**
     * Kept as a field so the option listener created in the same statement can dismiss the cloud
     * storage sheet it belongs to.
     */
    private BottomSheetDialog alert;
    /**
     * Same pattern as alert, for the image source sheet opened from imageRow.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set only on the DROPBOX path before setup. onResume reads it once after the external login
     * returns, then clears it so the login check does not run on later resumes.
     */
    private boolean mustShowCloudStorageAuth = false;
    /**
     * Stays at -1 until the user picks a storage. The > 0 test in onRequestPermissionsResult uses
     * this to skip a replay when no choice has been stored.
     */
    private int currentActionStringID = -1;
    /**
     * Storage being set up but not yet confirmed. It is stored as the current storage only in
     * authenticationSuccess.
     */
    private CloudStorage tempStorage;
    /**
     * Created with this at construction time, before onCreate. onCreate reads the current storage
     * from it right away to fill the cell.
     */
    private Bit4CloudSyncStorage cloudPreferences = new Bit4CloudSyncStorageImpl(this);
    private TextView currentCloudStorage;
    private static final int GDRIVE_LOGIN = 9101;
    private TextView imageTypeTextView;
    private Switch locationSwitch;
    private Switch reasonSwitch;
    private Switch dateSwitch;
    private View imageRow;
    private AddressResultReceiver mResultReceiver;
    /**
     * Starts empty, so until a geocoding result arrives the preview's location line shows only its
     * label.
     */
    private String lastAddress = "";
    /**
     * Set by createImageFile just before the camera is launched. The 9999 result branch decodes
     * the photo from this path.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it restores the base state and, through the Hilt base class, injects the
        // fields used below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_signature);

        ImageView header = findViewById(R.id.header_image);
        header.setImageResource(R.drawable.ic_settings);

        // The Handler is created on the main thread here, so onReceiveResult runs on the UI thread
        // and can touch views directly.
        mResultReceiver = new AddressResultReceiver(new Handler());

        RelativeLayout showCloudStorageCell = findViewById(R.id.cloud_storage);
        TextView tv_header = showCloudStorageCell.findViewById(R.id.cellTitle);
        tv_header.setText(R.string.cloud_storage_label);
        currentCloudStorage = findViewById(R.id.cellDetail);
        // The cell shows the id of the stored storage, not a localized name. setupCloudStorage
        // later replaces it with a string resource.
        currentCloudStorage.setText(cloudPreferences.getCurrentCloudStorage().getId());
        showCloudStorageCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the option list from a resource array of string ids. The chosen id comes
                // back as actionStringID and is matched in handleCloudStorageManagerChoice.
                // recycle releases the TypedArray once the ids have been copied.
                TypedArray ta = getResources().obtainTypedArray(R.array.cloud_storages);
                int[] settings = new int[ta.length()];
                for (int i = 0; i < ta.length(); i++) {
                    settings[i] = ta.getResourceId(i, -1);
                }
                ta.recycle();
                alert = showModalDialog(
                        getString(R.string.cloud_storage_menu_placeholder),
                        settings,
                        null,
                        new MenuOptionsAdapter.OnOptionClickedListener() {
                            @Override
                            public void onOptionClicked(BottomSheetDialog dialog, int actionStringID) {
                                alert.dismiss();
                                // The id is saved before the permission check. If the check must
                                // ask the user, the REQUEST_CODE_STORAGE_PERMISSIONS branch can
                                // still act on the choice after the grant.
                                currentActionStringID = actionStringID;
                                // On true the choice is handled at once. Otherwise nothing more
                                // happens here, and the stored id waits for the permission result.
                                if (requestStoragePermissions(REQUEST_CODE_STORAGE_PERMISSIONS)) {
                                    handleCloudStorageManagerChoice(actionStringID);
                                }
                            }
                        }
                );
                alert.show();
            }
        });

        // A null reason becomes the not_defined label, but only for the subtitle. The preview uses
        // not_available for the same case.
        String text = PreferencesManager.getGraphicSignatureReason();
        if( text == null ) {
            text = getString(R.string.not_defined);
        }

        View showLocationCell = findViewById(R.id.showLocation);
        View showReason = findViewById(R.id.showReason);
        View showDate = findViewById(R.id.showDate);
        TextView locationView = showLocationCell.findViewById(R.id.cellTitle);
        locationView.setText(R.string.geocoding_desc);
        TextView reasonView = showReason.findViewById(R.id.cellTitle);
        reasonView.setText(R.string.reason_desc);
        TextView detailReasonView = showReason.findViewById(R.id.cellDetail);
        detailReasonView.setText(R.string.edit);
        TextView cellSubTitleView =showReason.findViewById(R.id.cellSubTitle);
        cellSubTitleView.setText(text);
        TextView dateView = showDate.findViewById(R.id.cellTitle);
        dateView.setText(R.string.date_desc);

        locationSwitch  = showLocationCell.findViewById(R.id.cellSwitch);
        reasonSwitch = showReason.findViewById(R.id.cellSwitch);
        dateSwitch = showDate.findViewById(R.id.cellSwitch);

        // Restores the saved switch state. If location was on, it either asks for permission
        // (request code 34) or starts geocoding, so the preview can show an address on first
        // display.
        boolean showLocation = PreferencesManager.getGraphicSignatureShowLocation();
        locationSwitch.setChecked(showLocation);
        if( locationSwitch.isChecked() ) {
            if(!checkLocationPermissions()) {
                requestLocationPermissions();
            } else {
                getAddress();
            }
        }
        locationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the permission check. If permission is later
                // denied, the 34 branch of onRequestPermissionsResult turns both the switch and
                // the preference back off.
                PreferencesManager.setGraphicSignatureShowLocation(locationSwitch.isChecked());
                if( locationSwitch.isChecked() ) {
                    if(!checkLocationPermissions()) {
                        requestLocationPermissions();
                    } else {
                        getAddress();
                    }
                }
                // Refreshes right away with the current lastAddress. The geocoded address comes in
                // later through AddressResultReceiver, which refreshes again.
                updateSignaturePreview();
            }
        });

        boolean showReasonPref =  PreferencesManager.getGraphicSignatureShowReason();
        reasonSwitch.setChecked(showReasonPref);
        reasonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean show = reasonSwitch.isChecked();
                PreferencesManager.setGraphicSignatureShowReason(show);
                updateSignaturePreview();

            }
        });

        boolean showDatePref = PreferencesManager.getGraphicSignatureShowDate();
        dateSwitch.setChecked(showDatePref);
        dateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean showDate = dateSwitch.isChecked();
                PreferencesManager.setGraphicSignatureShowDate(showDate);
                updateSignaturePreview();
            }
        });

        detailReasonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no inflater is available the tap is ignored and no dialog opens.
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (inflater == null) {
                    return;
                }
                View inputDialog = inflater.inflate(R.layout.input_text_error, null);

                // The positive button gets a null listener here, and its real listener is set in
                // onShow. A listener set directly on the button replaces the dialog's
                // auto-dismiss, so an empty input keeps the dialog open with an error.
                AlertDialog dialog = new AlertDialog.Builder(SettingsSignatureActivity.this)
                        .setTitle(R.string.reason_desc)
                        .setMessage(R.string.reason_message)
                        .setView(inputDialog)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        EditText editText = inputDialog.
                                findViewById(R.id.inputEditText);
                        // Pre-fills the field with the saved reason each time the dialog is shown.
                        // A null reason leaves the field empty.
                        editText.setText(PreferencesManager.getGraphicSignatureReason());
                        Button button =
                                dialog.getButton(Dialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView errorTextView =
                                        inputDialog.findViewById(R.id.errorTextView);
                                EditText editText = inputDialog.
                                        findViewById(R.id.inputEditText);
                                String editTextInput = editText.getText().toString();
                                // Only non-empty text is accepted. The subtitle, the preference
                                // and the preview are updated together, and only then is the
                                // dialog dismissed.
                                if (editTextInput.length() > 0) {
                                    cellSubTitleView.setText(editTextInput);
                                    PreferencesManager.setGraphicSignatureReason(editTextInput);
                                    updateSignaturePreview();
                                    dialog.dismiss();
                                } else {
                                    errorTextView.setText(R.string.input_text_empty);
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

        // setting section to set custom logo and signature image
        imageRow = findViewById(R.id.signImage);
        TextView imageLabelTextView = imageRow.findViewById(R.id.cellTitle);
        imageLabelTextView.setText(R.string.image);
        imageTypeTextView = imageRow.findViewById(R.id.cellDetail);
        imageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows array runs parallel to settings: only the two drawn-signature options
                // show an arrow.
                int[] settings = {R.string.gallery, R.string.camera, R.string.create_graphsignature, R.string.create_signatureinitials};
                boolean[] arrows = {false,false,true,true};
                bottomSheet = showModalDialog(getString(R.string.settings_logo_menu_placeholder), settings, arrows, new MenuOptionsAdapter.OnOptionClickedListener() {
                    @Override
                    public void onOptionClicked(BottomSheetDialog dialog, int actionStringID) {
                        switch (actionStringID) {
                            // If gallery button is tapped
                            case R.string.gallery: {
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 759 is matched in onActivityResult, where the
                                // picked image is scaled and stored as the logo.
                                startActivityForResult(pickIntent, 759);
                                break;
                            }
                            case R.string.camera:
                                // With the permission already granted the camera opens at once.
                                // Otherwise the REQUEST_CODE_CAMERA_PERMISSIONS branch opens it
                                // after a grant.
                                if (PermissionsHelper.checkPermission(SettingsSignatureActivity.this, Manifest.permission.CAMERA)) {
                                    dispatchTakePictureIntent();
                                } else {
                                    PermissionsHelper.requestPermission(SettingsSignatureActivity.this, Manifest.permission.CAMERA, REQUEST_CODE_CAMERA_PERMISSIONS);
                                }
                                break;
                            case R.string.create_graphsignature: {
                                // If no full signature has been saved yet, the drawer opens with
                                // DrawFullSignature set to true. If one exists, it is just
                                // selected as the image type. The drawer result comes back under
                                // request code 123.
                                File fullSignatureImage = PreferencesManager.getFullGraphometricalSignatureImagePath();
                                if (!fullSignatureImage.exists()) {
                                    Intent signatureIntent = new Intent(SettingsSignatureActivity.this, SignatureDrawerActivity.class);
                                    signatureIntent.putExtra("DrawFullSignature", true);
                                    startActivityForResult(signatureIntent, 123);
                                } else {
                                    PreferencesManager.setGraphicSignatureImageType(SignatureImageType.SIGNATURE);
                                    updateSignaturePreview();
                                }
                                break;
                            }
                            case R.string.create_signatureinitials: {
                                // Same as the full signature case, but for initials, with
                                // DrawFullSignature set to false.
                                File initialsSignatureImage = PreferencesManager.getInitialsGraphometricalSignatureImagePath();
                                if (!initialsSignatureImage.exists()) {
                                    Intent signatureIntent = new Intent(SettingsSignatureActivity.this, SignatureDrawerActivity.class);
                                    signatureIntent.putExtra("DrawFullSignature", false);
                                    startActivityForResult(signatureIntent, 123);
                                } else {
                                    PreferencesManager.setGraphicSignatureImageType(SignatureImageType.INITIALS);
                                    updateSignaturePreview();
                                }
                            }
                            break;
                        }
                        // Runs for every option, so the sheet closes even while the gallery,
                        // camera or drawer is being launched.
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        RelativeLayout showRemoteSignCell = findViewById(R.id.remote_sign);
        TextView tv_header_remote_sign = showRemoteSignCell.findViewById(R.id.cellTitle);
        tv_header_remote_sign.setText(R.string.remote_sign_title_settings);

        // The cell's click target depends on whether remote signature is set up. onActivityResult
        // rebinds it when the certificate list or the configure screen reports a change.
        if( PreferencesManager.isRemoteSignatureConfigured() ) {
            TextView tv_header_username = showRemoteSignCell.findViewById(R.id.cellDetail);
            tv_header_username.setText(PreferencesManager.getRemoteSignUsername());
            showRemoteSignCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the certificate list under REQUEST_CODE_REMOVE_REMOTE_SIGN. A 1111
                    // result there switches this cell back to the configure flow.
                    goToCertificatesListActivity();
                }
            });
        } else {
            TextView tv_header_username = showRemoteSignCell.findViewById(R.id.cellDetail);
            // INVISIBLE rather than GONE keeps the cell's layout unchanged while no username is
            // shown.
            tv_header_username.setVisibility(View.INVISIBLE);
            // This launch uses startActivityForResult, so the REQUEST_CODE_CONFIGURE_REMOTE_SIGN
            // case can rebind the cell.
            showRemoteSignCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent configureRemoteSignatureActivityIntent = new Intent(SettingsSignatureActivity.this, ConfigureRemoteSignatureActivity.class);
                    startActivityForResult(configureRemoteSignatureActivityIntent, REQUEST_CODE_CONFIGURE_REMOTE_SIGN);
                }
            });
        }
        // Listens for the two deletion actions so the preview stops using a drawn image after it
        // is deleted. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The
        // registration is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvovio.digitaldnang.GRAPH_SIGN_DELETED");
        filter.addAction("com.belvovio.digitaldnang.GRAPH_INITIALS_DELETED");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        CloudStorageManager manager;
        // The manager lookup runs only when the flag is set, because && short-circuits. The flag
        // is cleared before the login check, so a later resume does not repeat it.
        if( mustShowCloudStorageAuth &&
                ((manager = Bit4CloudSynchronizer.getCloudStorageManager(tempStorage)) != null) ) {
            mustShowCloudStorageAuth = false;
            if (manager.isAlreadyLoggedIn(this)) {
                authenticationSuccess();
            } else {
                authenticationFailed();
            }
        }
        // Runs on every resume, so changes made on other screens, such as a new certificate or a
        // deleted image, show up when the user returns.
        updateSignaturePreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 34 comes from requestLocationPermissions(). An empty result array, as
            // delivered when the request is interrupted, counts as a denial and turns location off
            // in both the switch and the preferences.
            case 34:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationSwitch.setChecked(false);
                            PreferencesManager.setGraphicSignatureShowLocation(false);
                        }
                    });
                } else {
                    getAddress();
                }
                break;
            // Request code 137 is the GET_ACCOUNTS request made before GOOGLE_DRIVE setup. A grant
            // continues the setup, and a denial only shows an explanation.
            case 137:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupCloudStorage(CloudStorage.GOOGLE_DRIVE, R.string.google_drive_label);
                } else {
                    new AlertDialog.Builder(SettingsSignatureActivity.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.get_accounts_permission_description)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case REQUEST_CODE_STORAGE_PERMISSIONS:
                // currentActionStringID > 0 skips the replay while the field still holds its -1
                // start value.
                if (currentActionStringID > 0 && grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCloudStorageManagerChoice(currentActionStringID);
                }
                break;
            case REQUEST_CODE_CAMERA_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each storage choice first revokes the current storage, and the new one is set up only in the
     * revocation callback. Ids with no matching case are ignored. GOOGLE_DRIVE also needs
     * GET_ACCOUNTS, and DROPBOX sets mustShowCloudStorageAuth so onResume can check the login.
     */
    private void handleCloudStorageManagerChoice(int actionStringID) {
        switch (actionStringID) {
            case R.string.google_drive_label:
                revokeAccess(new OnRevocationListener() {
                    @Override
                    public void operationCompleted() {
                        if (ContextCompat.checkSelfPermission(SettingsSignatureActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SettingsSignatureActivity.this,
                                    new String[]{Manifest.permission.GET_ACCOUNTS},
                                    137);

                        } else {
                            setupCloudStorage(CloudStorage.GOOGLE_DRIVE, R.string.google_drive_label);
                        }
                    }
                });
                break;
            case R.string.drive_kit_label:
                revokeAccess(new OnRevocationListener() {
                    @Override
                    public void operationCompleted() {
                        setupCloudStorage(CloudStorage.DRIVE_KIT, R.string.drive_kit_label);
                    }
                });
                break;
            case R.string.dropbox_label:
                revokeAccess(new OnRevocationListener() {
                    @Override
                    public void operationCompleted() {
                        mustShowCloudStorageAuth = true;
                        setupCloudStorage(CloudStorage.DROPBOX, R.string.dropbox_label);
                    }
                });
                break;
            case R.string.no_cloud_storage: {
                // Stops the scheduled database service before revoking, so nothing is synced while
                // the storage is being removed.
                stopOperationsDatabaseService();
                revokeAccess(new OnRevocationListener() {
                    @Override
                    public void operationCompleted() {
                        // The callback may run off the UI thread, so the label change is posted
                        // with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentCloudStorage.setText(R.string.no_cloud_storage);
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    /**
     * With a device present, the profile is set to null before building the selector. Without a
     * device and with no remote profile, the result is null. Otherwise the selector is built from
     * the remote profile. Either way the certificate is the one for FILESIGN use.
     */
    private CryptokiCertificate getCertificate() {
        RemoteProfile pf = profilesRepository.getRemoteProfile();
        if( PreferencesManager.hasDevice() ) {
            pf = null;
        } else if (pf == null) {
            return null;
        }
        CertificateSelector selector = ProfilesUtils.getCertificateSelector(pf);
        return selector.getCertificate(CertificateSelector.CertificateUsage.FILESIGN);
    }

    /**
     * Rebuilds the whole preview from the current preferences and switches. It reads
     * locationSwitch, reasonSwitch, dateSwitch and imageTypeTextView, so it can be called only
     * after onCreate has assigned them, as onResume and the listeners do.
     */
    private void updateSignaturePreview() {
        CryptokiCertificate certificate = getCertificate();
        final SignatureImageType imageType = PreferencesManager.getGraphicSignatureImageType();
        switch(imageType) {
            case SIGNATURE:
                imageTypeTextView.setText(R.string.signature);
                break;
            case INITIALS:
                imageTypeTextView.setText(R.string.initials);
                break;
            default:
                imageTypeTextView.setText(R.string.image);
                break;
        }

        // The LOGO type shows logo_sign_placeholder. SIGNATURE and INITIALS both use
        // graph_sign_placeholder, and only the chosen one is visible.
        findViewById(R.id.logo_sign_placeholder).setVisibility(SignatureImageType.LOGO == imageType ? View.VISIBLE : View.GONE);
        findViewById(R.id.graph_sign_placeholder).setVisibility(SignatureImageType.LOGO == imageType ? View.GONE : View.VISIBLE);
        View signaturePlaceholder = SignatureImageType.LOGO == imageType ? findViewById(R.id.logo_sign_placeholder) :
                findViewById(R.id.graph_sign_placeholder);
        ImageView image = signaturePlaceholder.findViewById(R.id.logo);
        // The image type itself produces the bitmap from the tool preferences, so LOGO, SIGNATURE
        // and INITIALS each supply their own picture.
        image.setImageBitmap(PreferencesManager.getGraphicSignatureImageType().getBitmap(PreferencesManager.getBit4SignToolPreferences()));
        TextView subject = signaturePlaceholder.findViewById(R.id.subject);
        try {
            // A null certificate shows not_available. If reading the subject fails with
            // CertificateEncodingException, the line keeps its previous text.
            String subjectString = String.format(Locale.getDefault(), "%s %s", getString(R.string.name_Label), (certificate != null) ? certificate.getSubjectName() : getString(R.string.not_available));
            subject.setText(subjectString);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        subject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TextView issuer = signaturePlaceholder.findViewById(R.id.issuer);
        try {
            String issuerString = String.format(Locale.getDefault(),"%s %s", getString(R.string.issuer_Label),  (certificate != null) ? certificate.getIssuerName() : getString(R.string.not_available));
            issuer.setText(issuerString);
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        issuer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TextView reason = signaturePlaceholder.findViewById(R.id.reason);

        // A null reason shows not_available here, unlike the not_defined text used for the
        // settings subtitle.
        String text = PreferencesManager.getGraphicSignatureReason();
        if( text == null ) {
            text = getString(R.string.not_available);
        }
        String reasonString = String.format(Locale.getDefault(),"%s %s", getString(R.string.reason_Label), text);
        reason.setText(reasonString);
        reason.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        TextView date = signaturePlaceholder.findViewById(R.id.date);
        // The preview shows today's date in the device's short date format, since the real signing
        // date is not known yet.
        Date dateTime = new Date();
        String dateString = String.format(Locale.getDefault(),"%s %s", getString(R.string.date_Label), DateFormat.getDateFormat(getApplicationContext()).format(dateTime));
        date.setText(dateString);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        TextView location = signaturePlaceholder.findViewById(R.id.location);
        String locationString = String.format(Locale.getDefault(),"%s %s", getString(R.string.location_Label), lastAddress);
        location.setText(locationString);
        location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Visibility follows the switches, not the preferences. Denial branches therefore uncheck
        // the switch as well as clear the preference.
        signaturePlaceholder.findViewById(R.id.location).setVisibility(locationSwitch.isChecked() ? View.VISIBLE: View.GONE);
        signaturePlaceholder.findViewById(R.id.reason).setVisibility(reasonSwitch.isChecked() ? View.VISIBLE: View.GONE);
        signaturePlaceholder.findViewById(R.id.date).setVisibility(dateSwitch.isChecked() ? View.VISIBLE: View.GONE);
    }

    private void requestLocationPermissions() {
        // Request code 34 is matched in onRequestPermissionsResult, which either starts geocoding
        // or turns location off.
        requestLocationPermissions(34);
    }

    /**
     * Hands the location to FetchAddressIntentService along with mResultReceiver, so the address
     * can come back to AddressResultReceiver.
     */
    private void startIntentService(final Location location) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.infocamere.digitaldnang.RECEIVER", mResultReceiver);
        intent.putExtra("com.infocamere.digitaldnang.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    /**
     * Uses the last known location. A null location asks the user to enable geolocation. Without a
     * Geocoder nothing is started and lastAddress keeps its value. Failures are only logged.
     * execute starts the task after both listeners are attached.
     */
    private void getAddress() {
        locationService.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location == null) {
                            Log.e(TAG, "getLastLocation:addOnSuccessListener location is null");
                            showEnableGeolocationPopup();
                            return;
                        }
                        // Determine whether a Geocoder is available.
                        if (Geocoder.isPresent()) {
                            startIntentService(location);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "getLastLocation:addOnFailureListener", throwable);
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CloudStorageManager manager;
        switch (requestCode) {
            case GDRIVE_LOGIN:
                // The request code 9101 result completes the Google Drive login. On success the
                // storage is stored and sync scheduled, and the database service is started. On
                // failure everything is revoked.
                if (Bit4CloudSynchronizer.getCloudStorageManager(CloudStorage.GOOGLE_DRIVE)
                        .completeAuthenticationProcess(data, this)) {
                    authenticationSuccess();
                    startOperationsDatabaseService();
                } else {
                    authenticationFailed();
                }
                break;
            case CloudStorageManager.CLIENT_AUTH_REQUEST_CODE:
                // The manager is resolved from tempStorage, which setupCloudStorage set before
                // launching the recovery intent. A null manager or a failed completion does
                // nothing.
                if( ((manager = Bit4CloudSynchronizer.getCloudStorageManager(tempStorage)) != null)
                        && manager.completeAuthenticationProcess(data, this)) {
                    startOperationsDatabaseService();
                }
                break;
            // Request code 451 is the geolocation popup started by showEnableGeolocationPopup. A
            // refusal explains why, then turns location off in both the switch and the
            // preferences.
            case 451:
                if (resultCode == Activity.RESULT_OK) {
                    getAddress();
                } else {
                    showMessage(getString(R.string.location_undetected_explanation), true);
                    locationSwitch.setChecked(false);
                    PreferencesManager.setGraphicSignatureShowLocation(false);
                }
                break;
            case 759: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getData() != null) {
                        try {
                            // Saving bitmap for later use
                            Bitmap bp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                            // Scales to 75 dp high and keeps the aspect ratio. Example: a
                            // 4000x3000 image gives 4000*75/3000 = 100 dp wide. At density 2.0
                            // that is 200x150 px. The width in dp is computed with integer
                            // division before it is converted.
                            int dstHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
                            int dstWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (bp.getWidth() * 75) / bp.getHeight(), getResources().getDisplayMetrics());
                            PreferencesManager.setCustomLogoBitmap(Bitmap.createScaledBitmap(bp, dstWidth, dstHeight, false));
                            // A picked image always becomes the LOGO type, which replaces any
                            // drawn signature choice.
                            PreferencesManager.setGraphicSignatureImageType(SignatureImageType.LOGO);
                            imageTypeTextView.setText(R.string.image);
                            updateSignaturePreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 9999:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Create a bitmap for the camera picture
                        Bitmap bp = BitmapFactory.decodeFile(mCurrentPhotoPath);
                        int dstHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
                        int dstWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bp.getWidth() * 75 / bp.getHeight(), getResources().getDisplayMetrics());
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bp, dstWidth, dstHeight, false);
                        //The orientation must be preserved, the only way to do it is using the EXIF and then rotating the image as necessary
                        ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                        // EXIF orientations 6, 8 and 3 are undone after scaling. Example: a
                        // 4000x3000 capture with orientation 6 scales to 200x150 px at density
                        // 2.0, then rotates 90 degrees to 150x200. Any other value leaves the
                        // bitmap as is.
                        if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            scaledBitmap = GraphicsUtility.rotate(scaledBitmap, 90);
                        } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            scaledBitmap = GraphicsUtility.rotate(scaledBitmap, 270);
                        } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                            scaledBitmap = GraphicsUtility.rotate(scaledBitmap, 180);
                        }
                        PreferencesManager.setCustomLogoBitmap(scaledBitmap);
                        PreferencesManager.setGraphicSignatureImageType(SignatureImageType.LOGO);
                        imageTypeTextView.setText(R.string.image);
                        updateSignaturePreview();
                    } catch (Exception e) {
                        crashService.log(e);
                        Log.e("PhotoCameraBitmapError", e.getLocalizedMessage());
                    }
                }
                break;
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    // The drawer reports initials through DrawInitialsSignature. A missing extra
                    // counts as a full signature.
                    String signatureImagePath = data.getStringExtra("graphometric_signature");
                    boolean fullSignature = !data.getBooleanExtra("DrawInitialsSignature", false);
                    if (fullSignature) {
                        PreferencesManager.setFullGraphometricalSignatureImagePath(signatureImagePath);
                    } else {
                        PreferencesManager.setInitialsGraphometricalSignatureImagePath(signatureImagePath);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens the image menu. Now that the file exists, choosing the same
                            // option selects the new drawing instead of opening the drawer again.
                            imageRow.performClick();
                        }
                    });
                }
                // Runs whatever the result code, so a cancelled drawing still refreshes the
                // preview.
                updateSignaturePreview();
                break;
            case REQUEST_CODE_REMOVE_REMOTE_SIGN:
                // 1111 is the result the certificate list sends when the remote account is gone.
                // The cell then hides the username and points to the configure screen again.
                if(resultCode == 1111) {
                    RelativeLayout showRemoteSignCell = findViewById(R.id.remote_sign);
                    TextView tv_header_username = showRemoteSignCell.findViewById(R.id.cellDetail);
                    tv_header_username.setVisibility(View.INVISIBLE);
                    showRemoteSignCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent configureRemoteSignatureActivityIntent = new Intent(SettingsSignatureActivity.this, ConfigureRemoteSignatureActivity.class);
                            startActivityForResult(configureRemoteSignatureActivityIntent, REQUEST_CODE_CONFIGURE_REMOTE_SIGN);
                        }
                    });
                }
                break;
            case REQUEST_CODE_CONFIGURE_REMOTE_SIGN:
                // After a successful setup the cell shows the stored username and opens the
                // certificate list from then on.
                if(resultCode == Activity.RESULT_OK) {
                    RelativeLayout showRemoteSignCell = findViewById(R.id.remote_sign);
                    TextView tv_header_username = showRemoteSignCell.findViewById(R.id.cellDetail);
                    tv_header_username.setVisibility(View.VISIBLE);
                    tv_header_username.setText(PreferencesManager.getRemoteSignUsername());
                    showRemoteSignCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToCertificatesListActivity();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void goToCertificatesListActivity() {
        // The list is opened for the stored username under REQUEST_CODE_REMOVE_REMOTE_SIGN, so
        // removing the account there rebinds this cell.
        Intent showSharedCertificates = RemoteCertificatesListActivity.Companion.newIntent(this, PreferencesManager.getRemoteSignUsername());
        startActivityForResult(showSharedCertificates, REQUEST_CODE_REMOVE_REMOTE_SIGN);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = createImageFile();
        Uri photoURI = FileProvider.getUriForFile(this,
                "com.infocamere.digitaldnang.fileprovider",
                photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        try {
            // If no app handles image capture, the user gets a generic error and nothing else
            // changes.
            startActivityForResult(takePictureIntent, 9999);
        } catch (ActivityNotFoundException exception) {
            showMessage(getString(R.string.generic_error_message), true);
        }
    }

    private File createImageFile() {
        // Reuses the path of an existing custom logo file. Otherwise it uses custom_logo.png in
        // the app's files dir. Either way the path is saved in mCurrentPhotoPath for the 9999
        // result.
        File image = PreferencesManager.getCustomLogoBitmap();
        if (!image.exists()) {
            image = new File(this.getFilesDir() + "/custom_logo.png");
        } else {
            image = new File(image.getAbsolutePath());
        }
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            // A null action is ignored without refreshing the preview.
            if( action != null) {
                if (action.equals("com.belvovio.digitaldnang.GRAPH_SIGN_DELETED")) {
                    // Clears the stored path. If the deleted image was the active type, the
                    // preview falls back to LOGO.
                    PreferencesManager.setFullGraphometricalSignatureImagePath(null);
                    if (PreferencesManager.getGraphicSignatureImageType().equals(SignatureImageType.SIGNATURE)) {
                        PreferencesManager.setGraphicSignatureImageType(SignatureImageType.LOGO);
                    }
                } else if (action.equals("com.belvovio.digitaldnang.GRAPH_INITIALS_DELETED")) {
                        PreferencesManager.setInitialsGraphometricalSignatureImagePath(null);
                        if (PreferencesManager.getGraphicSignatureImageType().equals(SignatureImageType.INITIALS)) {
                            PreferencesManager.setGraphicSignatureImageType(SignatureImageType.LOGO);
                        }
                    }
                // Update the signature preview
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        updateSignaturePreview();
                    }
                });
            }
        }
    };

    /**
     * Clears the pending sync queues, makes tempStorage the current storage, and schedules the
     * sync job with the application context, so the job does not hold this activity.
     */
    private void authenticationSuccess() {
        Bit4CloudSynchronizer.getCloudStorageQueueManager().cleanQueues();
        File cloudSyncDirectory = StorageUtils.getDocumentStorageDir("DigitalDNA-NG");
        String cloudSyncDirectoryPath = cloudSyncDirectory.getAbsolutePath() ;
        cloudPreferences.setCurrentCloudStorage(tempStorage);
        // Scheduling the cloud storage synchronization job
        CloudStorageSyncService.getInstance().scheduleJob(DigitalDNAApplication.getAppContext());
    }

    /**
     * A failed or unconfirmed login revokes every storage and shows no_cloud_storage. tempStorage
     * is left as it was.
     */
    private void authenticationFailed() {
        revokeAccess(new OnRevocationListener() {
            @Override
            public void operationCompleted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentCloudStorage.setText(R.string.no_cloud_storage);
                    }
                });
            }
        });
    }

    private void showEnableGeolocationPopup() {
        // Request code 451 is matched in onActivityResult. A true result here starts geocoding
        // directly, and a failure is cast to Exception and logged.
        locationService.showEnableGeolocationPopup(SettingsSignatureActivity.this, 451).addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    getAddress();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Throwable throwable) {
                crashService.log((Exception)(throwable));
                throwable.printStackTrace();
            }
        }).execute();
    }

    private void stopOperationsDatabaseService() {
        OperationsDatabaseService.Scheduler.cancel(this);
    }

    /**
     * Paired with stopOperationsDatabaseService. It runs only after a completed cloud login in
     * onActivityResult.
     */
    private void startOperationsDatabaseService() { OperationsDatabaseService.Scheduler.schedule(this); }

    private void setupCloudStorage(final CloudStorage cloudStorage, final int nameId) {
        // tempStorage is set before configure so later steps can see which storage is being set
        // up: request CLIENT_AUTH_REQUEST_CODE resolves its manager from it, and authenticationSuccess stores it as
        // current.
        tempStorage = cloudStorage;
        try {
            // A UserRecoverableException means the user must act. Its intent is started under
            // CLIENT_AUTH_REQUEST_CODE, and the label below is set either way.
            cloudSyncUtils.configure(this, cloudStorage);
        } catch (UserRecoverableException e) {
            startActivityForResult(e.getIntent(), CloudStorageManager.CLIENT_AUTH_REQUEST_CODE);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentCloudStorage.setText(nameId);
            }
        });
    }

    /**
     * The stored storage is removed before revoking, so a failed revoke still leaves no storage
     * selected. With no current manager the listener runs right away on the calling thread.
     * Otherwise it runs after the manager reports success or error, so callers go on in both
     * cases.
     */
    private void revokeAccess(final OnRevocationListener listener) {
        final CloudStorageManager manager = Bit4CloudSynchronizer.getCurrentCloudStorageManager();
        cloudPreferences.removeCloudStorage();
        if (manager != null) {
            // The dialog is created here but shown through runOnUiThread. It cannot be cancelled,
            // so the user waits until the revoke callback dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setCanceledOnTouchOutside(false);
                    progress.setMessage(getString(R.string.service_configuration));
                    progress.setCancelable(false);
                    progress.show();
                }
            });
            manager.revokeAccess(this, new CloudStorageManager.OnProcessCompletedListener() {
                @Override
                public void onSuccess(Bundle result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    });
                    if (listener != null) {
                        listener.operationCompleted();
                    }
                }

                @Override
                public void onError(Exception error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    });
                    if (listener != null) {
                        listener.operationCompleted();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.operationCompleted();
            }
        }
    }

    /**
     * Callback that revokeAccess uses to signal it is done. Its implementations post any view
     * changes with runOnUiThread.
     */
    private interface OnRevocationListener {
        void operationCompleted();
    }

    /**
     * Result target passed to FetchAddressIntentService. It runs on the main thread Handler
     * created in onCreate.
     */
    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from FetchAddressIntentService and updates the signature preview.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Display the address string or an error message sent from the intent service.
            lastAddress = resultData.getString("com.infocamere.digitaldnang.RESULT_DATA_KEY");
            // Whatever string arrives, even null when the key is missing, becomes lastAddress and
            // shows on the next preview line.
            updateSignaturePreview();
        }
    }
}
