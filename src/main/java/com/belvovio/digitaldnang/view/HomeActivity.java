/*
 * Runs the home screen: a paged, draggable grid of widgets whose clicks start signing,
 * timestamping, verification, OTP, device-management, find-me and map flows, most of them through
 * pickers or screens started for a result. Results come back to onActivityResult, which dispatches
 * on the request code, and permission answers come back to onRequestPermissionsResult, which
 * reopens the matching flow. A broadcast receiver and a one-minute timer feed Bluetooth presence,
 * signal level and bookmark changes into shared fields: the signal level, the discovery flag and
 * the find-me status. The banner, the signal icon and the find-me routine read those fields.
 * onResume rebuilds widgets, bookmarks, banner and signal icon each time the screen comes back.
 */
package com.belvovio.digitaldnang.view;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belvovio.bit4browser.models.WebTabElement;
import com.belvovio.bit4browser.storage.PreferencesStorage;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;
import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepository;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl;
import com.belvovio.bit4utils.anim.UIAnimations;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.AuthenticationRequest;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.manager.ScopedStorageMigrationServiceManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.service.AppKilledService;
import com.belvovio.digitaldnang.controller.task.DeriveOtpSeedTask;
import com.belvovio.digitaldnang.controller.task.GetDataTask;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.controller.utils.lockphone.LockPhoneAuthListener;
import com.belvovio.digitaldnang.extensions.AlertDialogUtils;
import com.belvovio.digitaldnang.helpers.VerifyActivityHelper;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.DeviceLocation;
import com.belvovio.digitaldnang.model.configuration.Melody;
import com.belvovio.digitaldnang.model.widget.BookmarkWidgetItem;
import com.belvovio.digitaldnang.model.widget.GenerateOtpWidget;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem.ACTIONS;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity;
import com.belvovio.digitaldnang.view.home.models.HomeUiStateModel;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureActivity;
import com.belvovio.digitaldnang.view.remotesignature.utilities.EncryptDecryptManager;
import com.belvovio.digitaldnang.view.settings.SettingsActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampActivity;
import com.belvovio.digitaldnang.view.signatures.MultiSignatureActivity;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationWorkerScheduler;
import com.belvovio.digitaldnang.view.support.SupportActivity;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity;
import com.belvovio.digitaldnang.view.totp.TOTPDialog;
import com.belvovio.historymanager.usecases.DeleteOperationsByDeviceUseCase;
import com.belvovio.utils.Hex;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jboss.aerogear.security.otp.Totp;
import org.jboss.aerogear.security.otp.api.Base32;

/**
 * Acts as the grid adapter's change listener, so widget additions and removals move the pager and
 * its dots. It is also the disclosure-dialog listener, whose answers are stored through
 * onDisclosureDialogClosed.
 */
public class HomeActivity extends Hilt_HomeActivity implements HomeGridViewAdapter.OnItemChanged, TaskActivity.InAppDisclosureListener {

    private static final String TAG = HomeActivity.class.getCanonicalName();
    /**
     * Request codes for the key-pairing and remote-signature profile screens. Their results go
     * only through super.onActivityResult, since no branch below matches them.
     */
    private static final int REQUEST_CODE_CONFIGURE_REMOTE_PROFILE = 40002;
    private static final int REQUEST_CODE_CONFIGURE_DDNAKEY_PROFILE = 40003;
    /**
     * Camera capture, camera permission and gallery pick codes. The permission code retries the
     * capture once it is granted; the other two results open the timestamp type screen.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA = 2003;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 50881;
    private static final int REQUEST_CODE_PICK_PHOTO_FROM_GALLERY = 2005;
    /**
     * Storage permission asked before verifying. onRequestPermissionsResult treats it together
     * with 127, but it opens the verification picker instead of the signing one.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION_VERIFY = 1003;
    /**
     * Seconds that may pass since the saved device was last reported before a report about another
     * device resets the signal icon. It is compared against epoch seconds in deviceStatusChanged.
     */
    private static final long LAST_DEVICE_FOUND_TIMESTAMP_OFFSET = 10;
    /**
     * Shared by every bottom sheet opened here: device manager, widget actions and file
     * choice. Each option handler dismisses whichever menu was assigned last.
     */
    private BottomSheetDialog actionMenu = null;
    private View header;
    private View bannerDeviceNotDiscoverable;
    private DraggableGridViewPager mGridPager;
    @Inject
    SmartcardActivationWorkerScheduler smartcardActivationWorkerScheduler;
    @Inject
    ScopedStorageMigrationServiceManager storageMigrationManager;
    @Inject Bit4Crash crashService;
    private HomeGridViewAdapter mAdapter;
    @Inject
    PreferencesStorage bookmarksStorage;
    @Inject
    DeleteOperationsByDeviceUseCase deleteOperationsByDeviceUseCase;
    /**
     * Built in onCreate from the application context, not injected. The TIMESTAMP widget checks
     * its count and its list before letting the user pick a file.
     */
    private TimestampProviderRepository timestampProviderRepository;
    /**
     * Epoch seconds of the last broadcast about the saved device, and 0 until the first one.
     * Because of that 0, the first report about another device always exceeds the offset and
     * resets the icon.
     */
    private Long lastDeviceFoundTimestamp = Long.valueOf(0);
    private ImageView rssiImage;
    /**
     * Absolute path of the temp file handed to the camera app. The
     * REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA result branch reads it back; it stays null until a
     * capture is started.
     */
    private String currentPhotoPathFromExternalSource;

    /**
     * Static, so the last known level is shared by every instance of this activity in the process
     * and survives recreation. NONE counts as no signal and shrinks the device manager menu to
     * unpairing.
     */
    private static BluetoothDeviceInfo.RSSILevel currentRSSILevel = BluetoothDeviceInfo.RSSILevel.NONE;
    /**
     * Drives the periodic grid refresh. It is created in onCreate and cancelled in onDestroy.
     */
    private Timer homeGridAdapterTimer;
    private LinearLayout dotPager;
    /**
     * Find-me state: INACTIVE while idle, ACTIVE once the spinner starts and until the device is
     * reached, SERVED while the melody thread runs. cancelFindME sets it back to INACTIVE. Any
     * state other than INACTIVE pauses the periodic grid refresh, the delayed banner and the icon
     * reset in stopBluetoothScan.
     */
    private FINDMESTATUS findMERunningStatus = FINDMESTATUS.INACTIVE;
    private ImageView findMeActionImage;
    private Timer findMETimer;
    private View findMeCircleLayout;
    /**
     * Mirrors the last discovered or lost broadcast. The receiver flips it only when the state
     * changes and then refreshes the banner.
     */
    private boolean deviceDiscovered = false;
    /**
     * Kept as a field because onActivityResult calls it directly for request code 2222, besides
     * handing it to setupLockPhoneAuthManager.
     */
    private LockPhoneAuthListener lockPhoneAuthListener;

    /**
     * Uno tra true o false , se true si sta ggiornando il pager e ha un significato
     * particolare per i gestori di onItemAdded - onItemRemoved
     */
    private boolean updatingBookmarks = false;

    /**
     * Called by the adapter after a widget is removed. It returns at once during updateBookmarks,
     * so the bulk removal there does not delete stored bookmarks. Otherwise, removing a bookmark
     * widget while bookmarks are shown also deletes the matching title and URL from storage.
     */
    @Override
    public void onItemRemoved(int what, Object item) {
        if (updatingBookmarks)
            return;

        if (PreferencesManager.getHomeShowBookmarks() && item instanceof WidgetItem) {
            WidgetItem widgetItem = (WidgetItem) item;

            if (widgetItem.getAssignedAction() == ACTIONS.BOOKMARK)
                bookmarksStorage.delete(new WebTabElement(widgetItem.getTitle(),
                        widgetItem.getURL()));
        }

        // -1 means the adapter gives no page to move to. Any other value selects that page and
        // recolours the dots.
        if (what != -1) {
            mGridPager.setCurrentItemInternal(what, true, false, 0);
            refreshDotPager(what);
        }
    }

    /**
     * Bookmark additions return before the pager is touched, so adding one here neither updates
     * the page count nor jumps to it. Other additions first update the page count, so a new last
     * page exists before the pager moves onto it.
     */
    @Override
    public void onItemAdded(ACTIONS action, int what) {
        if (ACTIONS.BOOKMARK == action) {
            return;
        }
        if (updatingBookmarks)
            return;

        mGridPager.setPageCount(mAdapter.getPageCount());
        // -1 means the caller gave no page. It is then derived from the action's position through
        // the adapter's page mapping.
        if (what == -1) {

            what = mAdapter.calculatePageOf(mAdapter.getItemPosition(action));
        }
        mGridPager.setCurrentItemInternal(what, true, false, 0);

        refreshDotPager(what);
    }

    /**
     * Pending PIN requests. push and pop both work on the head of the list, so the newest request
     * receives the next result with request code 130.
     */
    private LinkedList<AuthenticationRequest> authenticationRequests = new LinkedList<>();
    /**
     * Answers the profile questions that gate widget clicks and the banner: key profile, remote
     * profile, find-me enabled, and whether the banner may be shown.
     */
    private HomeUiStateModel homeUiStateModel = new HomeUiStateModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        timestampProviderRepository = new TimestampProviderRepositoryImpl(new TimestampProviderDataSourceImpl(getApplicationContext()));
        header = findViewById(R.id.header);
        View backButton = header.findViewById(R.id.backButton);
        // The home screen is the root, so the shared header's back button is hidden. INVISIBLE
        // keeps its space in the layout.
        backButton.setVisibility(View.INVISIBLE);
        bannerDeviceNotDiscoverable = findViewById(R.id.banner_device_notdiscoverable);

        Intent intent = getIntent();
        // A launch with this action reports the phone as found to the Bluetooth manager.
        // onNewIntent does the same when the activity is already running.
        if (intent.getAction() != null && "region_matched_action".equals(intent.getAction())) {
            BluetoothServiceManager.getInstance().notifyPhoneFound(this);
        }

        ImageView addWidgetButton = findViewById(R.id.addWidget);
        addWidgetButton.setVisibility(View.VISIBLE);

        rssiImage = findViewById(R.id.bt_rssi);
        dotPager = findViewById(R.id.dotPager);
        rssiImage.setVisibility(View.VISIBLE);

        mGridPager = findViewById(R.id.draggable_grid_view_pager);
        mAdapter = new HomeGridViewAdapter(this);
        homeGridAdapterTimer = new Timer();
        // The activity receives the adapter's add and remove callbacks, so the pager and the dot
        // indicator follow changes made by other screens or by the receiver.
        mAdapter.setOnItemChangedListener(this);
        mGridPager.setAdapter(mAdapter);
        mGridPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.v(TAG, "onPageScrolled position=" + position + ", positionOffset=" + positionOffset + ", positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position=" + position + "  mGridCount" + mGridPager.getPageCount() );
                // Each page change redraws the dots so the selected page's dot is the dark one.
                refreshDotPager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged state=" + state);
            }
        });

        mGridPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WidgetItem item = (WidgetItem) mAdapter.getItem(position);
                onWidgetClickedItem(item, view);
            }
        });
        mGridPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true marks each long click as handled, so no further long-click
                // handling runs for grid items.
                return true;
            }
        });
        mGridPager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                // After a drag, the dots follow the page that now holds the moved item, which may
                // differ from the page shown before.
                refreshDotPager(mAdapter.calculatePageOf(newIndex));
            }
        });
        addWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, AddWidgetActivity.class);
                // 542 is the add-widget request code. Its result carries the chosen WidgetItem
                // under "addwidget", and onActivityResult adds it to the adapter.
                HomeActivity.this.startActivityForResult(intent, 542);
            }
        });
        // The first page's dot is drawn before any page-change callback arrives.
        refreshDotPager(0);
        // The first run comes after 1 s, then one every 60 s. TimerTask runs on the timer's own
        // thread, so the adapter refresh is posted to the UI thread. It is skipped while find-me
        // is not INACTIVE.
        homeGridAdapterTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findMERunningStatus == FINDMESTATUS.INACTIVE)
                            mAdapter.updateData();
                    }
                });
            }
        }, 1000, 60000);

        // Listens for Bluetooth presence and bookmark changes. It is registered as not exported,
        // so only broadcasts from this app reach it, and it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("device_discovered_action");
        intentFilter.addAction("device_lost_action");
        intentFilter.addAction("com.belvovio.digitaldnang.ADD_BOOMARK_ACTION");
        intentFilter.addAction("com.belvovio.digitaldnang.REMOVE_BOOKMARK_ACTION");

        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Cloud sync is scheduled and AppKilledService started on each creation, both with the
        // application context.
        CloudStorageSyncService.getInstance().scheduleJob(DigitalDNAApplication.getAppContext());
        startService(new Intent(DigitalDNAApplication.getAppContext(), AppKilledService.class));

        String action_link = intent.getDataString();
        if (action_link != null) {
            Uri uri = Uri.parse(action_link);
            if (uri != null && uri.getScheme() != null) {

                boolean isHttpDDNANG = uri.getScheme().toLowerCase().startsWith("ddnang+http://".replace("://", ""));
                boolean isHttpsDDNANG = uri.getScheme().toLowerCase().startsWith("ddnang+https://".replace("://", ""));
                if (isHttpDDNANG || isHttpsDDNANG) {
                    Intent browser = new Intent(HomeActivity.this, BrowserActivity.class);
                    browser.setAction("android.intent.action.VIEW");
                    browser.setData(intent.getData());
                    startActivity(browser);
                }
            }
        }

        rssiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signal icon opens pairing only when no device is saved. This activity then
                // finishes, and the pairing screen receives open_homepage=true; with a saved
                // device the tap does nothing.
                if (!PreferencesManager.hasDevice()) {
                    Intent pairingIntent = new Intent(HomeActivity.this, DevicePairingActivity.class);
                    pairingIntent.putExtra("open_homepage", true);
                    HomeActivity.this.startActivity(pairingIntent);
                    finish();
                }
            }
        });

        initLockPhoneAuthManager();
    }

    /**
     * Builds the listener for the phone-lock check. Success shows the TOTP dialog; failure shows
     * the given message, or the generic error string when the message is null.
     */
    private void initLockPhoneAuthManager() {
        lockPhoneAuthListener = new LockPhoneAuthListener() {
            @Override
            public void onError(@Nullable String message) {
                if (message == null) {
                    message = getString(R.string.aruba_generic_error);
                }
                showMessage(message, true);
            }

            @Override
            public void onSuccess() {
                showTOTPDialog();
            }
        };
        setupLockPhoneAuthManager(lockPhoneAuthListener);
    }

    private void showTOTPDialog() {
        // Decrypts the stored payload, takes its seed, and Base64-decodes the seed into the raw
        // key for TOTPDialog. The dialog is not cancelable, so it closes only through its own
        // controls.
        byte[] decodedSeed = Base64.decode(EncryptDecryptManager.Companion.decrypt(PreferencesManager.getEncryptedDataInBase64()).getSeed(), Base64.DEFAULT);
        final TOTPDialog totpDialog = new TOTPDialog(decodedSeed);
        totpDialog.setCancelable(false);

        // A Handler built without a looper uses the current thread's looper. Showing is posted
        // with a 1 ms delay instead of done inline.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                totpDialog.show(getSupportFragmentManager(),"");
            }
        }, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread and unregisters the receiver from onCreate. Neither is released
        // anywhere else, and the receiver registration pairs with this unregister.
        homeGridAdapterTimer.cancel();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The same region action as in onCreate, for when the activity already exists and receives
        // a new intent.
        if (intent.getAction() != null && intent.getAction().equals("region_matched_action")) {
            BluetoothServiceManager.getInstance().notifyPhoneFound(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The last-location disclosure is shown at most once from here. Its flag is marked valid
        // right after the dialog is shown, whatever the user answers; the answer itself is stored
        // by onDisclosureDialogClosed.
        if (mustShowInAppDisclosureLocationLastLocation() &&
                !PreferencesManager.isInAppDisclosureValid(PreferencesManager.InAppDisclosureFlag.LAST_LOCATION)) {
            showInAppDisclosureLocationDialogLastLocation(this);
            PreferencesManager.setInAppDisclosureValid(PreferencesManager.InAppDisclosureFlag.LAST_LOCATION);
        }

        // Each start re-offers the migration while signed files remain in legacy storage and the
        // migration is not marked as executed.
        if(HistoryManager.getInstance().hasSignedFilesInLegacyStorage() && !PreferencesManager.isScopedStorageMigrationExecuted()){
            startScopedStorageMigration();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Cryptoki session is closed whenever the home screen resumes, before the Bluetooth
        // and widget refresh below.
        CryptokiProvider.closeSession();
        checkBluetooth();
        // Scanning starts only when requestPermissions reports the permissions as held. Otherwise
        // it shows a snackbar, and scanning waits for a later resume or a granted 129 permission
        // result.
        if (requestPermissions()) {
            startBluetoothScan();
        }
        // Widgets are refreshed before bookmarks are rebuilt, and the banner and signal icon come
        // last, drawn from the shared fields.
        updateWidgets();
        updateDeviceBanner();
        updateBookmarks();
        updateBluetoothIndicator();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 129 starts scanning only when the first returned permission was granted.
        if (requestCode == 129) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBluetoothScan();
            }
        } else if (requestCode == 127 || requestCode == REQUEST_CODE_STORAGE_PERMISSION_VERIFY) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.d(TAG, "User interaction was cancelled.");
            } else {
                // Runs once per returned permission. A denied write-storage entry shows the
                // settings snackbar; each other entry opens a picker, the signing one for 127 and
                // the verifying one for REQUEST_CODE_STORAGE_PERMISSION_VERIFY.
                for (int i = 0; i < permissions.length; i++) {

                    if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Permission not granted
                        showSnackBar(R.string.storage_permission_denied_explanation, R.string.settings);
                    } else if (requestCode == 127) {
                        openFileBrowserForSigning();
                    } else {
                        openFileBrowserForVerifying();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // Only a granted camera permission retries the capture. A denial or an empty result
            // ends here with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraPhoto(REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA);
            }
        } else {
            // Codes not handled here go to the base class, which may own permission requests of
            // its own.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the base class first, so codes with no branch here, such as the
        // profile screens', still reach it.
        super.onActivityResult(requestCode, resultCode, data);
        // 542 adds the widget picked in AddWidgetActivity when the result is OK and has extras.
        if (requestCode == 542) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    WidgetItem item = (WidgetItem) data.getExtras().get("addwidget");
                    mAdapter.addItem(item);
                }
            }
        } else if (requestCode == 128) {

            // 128 is the signing picker. A single pick arrives as getData and opens the signature
            // type screen; several picks arrive as getClipData and go to the multi-signature
            // screen.
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    handleSingleFileForSignature(data.getData());
                } else {
                    if (data.getClipData() != null) {
                        handleMultipleFileForSignature(data.getClipData());
                    }
                }
            }
        } else if (requestCode == 129) {
            // 129 is the verification picker. The picked content is copied into a temp file
            // prefixed "ddna-" and the copy is verified; the cursor only requires the URI to
            // return a row.
            if (resultCode == RESULT_OK)
                if (data.getData() != null) {
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(data.getData(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        Uri uri = data.getData();

                        try {
                            String fileNameWithExtension = FileUtils.getFileName(this, uri);
                            String p7mFileFromUri = FileUtils.saveTemporaryFileWithUriData(this, "ddna-", uri);

                            // A display name without an extension gets the temp copy's extension
                            // appended, in the form FileUtils returns it.
                            if (FileUtils.getFileExtension(fileNameWithExtension).isEmpty()) {
                                fileNameWithExtension = String.format("%1$s%2$s", fileNameWithExtension, FileUtils.getFileExtension(p7mFileFromUri));
                            }

                            // A detached timestamp is verified as a pair: the temp file, and the
                            // same path without its extension.
                            if (StorageUtils.isTimestampFileDetatched(p7mFileFromUri)) {
                                VerifyActivityHelper.verify(this, new String[]{
                                        p7mFileFromUri,
                                        FileUtils.getFilePathWithoutExtension(p7mFileFromUri)
                                });
                            } else {
                                if (p7mFileFromUri.startsWith("file://")) {
                                    p7mFileFromUri = p7mFileFromUri.substring(7);
                                }

                                File temporaryFile = new File(p7mFileFromUri);
                                VerifyActivityHelper.verify(this, temporaryFile);
                            }

                        } catch (Exception e) {
                            // Any failure while copying or verifying is logged to the crash
                            // service, and its message is shown as an error.
                            crashService.log(e);
                            showMessage(e.getMessage(), true);
                        }
                    }

                    // The cursor is closed whether or not it had a row.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
        } else if (requestCode == 130) {
            // Result of AuthenticationActivity. The newest pending request gets the PIN from
            // "auth_pin_value" on success and is cancelled otherwise. With no pending request the
            // result is dropped.
            if (!authenticationRequests.isEmpty()) {
                AuthenticationRequest authenticationRequest = authenticationRequests.pop();
                if (RESULT_OK == resultCode) {
                    authenticationRequest.accept(data.getStringExtra("auth_pin_value"));
                } else {
                    authenticationRequest.cancel();
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA) {
            // The camera writes the photo to the file passed as EXTRA_OUTPUT, so the saved path
            // identifies it, and its MIME type is derived from that path.
            if (resultCode == RESULT_OK) {
                if (currentPhotoPathFromExternalSource != null) {

                    Intent resultIntent = new Intent(HomeActivity.this, TimestampTypeSelectionActivity.class);
                    resultIntent.putExtra("mime_type", FileUtils.getMimeType(currentPhotoPathFromExternalSource));
                    resultIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(currentPhotoPathFromExternalSource));

                    HomeActivity.this.startActivity(resultIntent);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO_FROM_GALLERY) {
            // For a gallery pick, the MIME type comes from the URI's path segment, and the URI
            // itself is passed on as the stream.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    Intent resultIntent = new Intent(HomeActivity.this, TimestampTypeSelectionActivity.class);
                    resultIntent.putExtra("mime_type", FileUtils.getMimeType(selectedImage.getPath()));
                    resultIntent.putExtra(Intent.EXTRA_STREAM, selectedImage);

                    HomeActivity.this.startActivity(resultIntent);
                }
            }
        } else if (requestCode == 4128) {
            // 4128 is the timestamp "browse" picker. It works like single-file signing but opens
            // the timestamp type screen, and the mime_type column is passed only when the provider
            // has it.
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(data.getData(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {

                        Intent attIntent = new Intent(HomeActivity.this, TimestampTypeSelectionActivity.class);
                        int mimeTypeIndex = cursor.getColumnIndex("mime_type");
                        if (mimeTypeIndex >= 0) {
                            String mime_type = cursor.getString(mimeTypeIndex);
                            attIntent.putExtra("mime_type", mime_type);
                        }
                        attIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
                        HomeActivity.this.startActivity(attIntent);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                }
            }
        } else if (requestCode == 2222) {
            // 2222 carries the phone-lock check's answer into the listener: success shows the TOTP
            // dialog, anything else shows the generic error.
            if (resultCode == RESULT_OK) {
                lockPhoneAuthListener.onSuccess();
            } else {
                lockPhoneAuthListener.onError(getString(R.string.aruba_generic_error));
            }
        }
    }

    //CALL ONLY WITH MULTIPLE VERSION
    private void handleMultipleFileForSignature(ClipData data) {
        // The whole ClipData is handed to MultiSignatureActivity through its factory intent; no
        // cursor or MIME lookup is done here.
        startActivity(MultiSignatureActivity.newIntent(this, data));
    }

    //CALL ONLY WITH SINGLE FILE
    private void handleSingleFileForSignature(Uri data) {

        // The first row is read only to learn the MIME type. A URI that returns no row opens no
        // screen.
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(data, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Intent attIntent = new Intent(HomeActivity.this, SignatureTypeSelectionActivity.class);
                    // get the mime type
                    int mimeTypeIndex = cursor.getColumnIndex("mime_type");
                    if (mimeTypeIndex >= 0) {
                        String mime_type = cursor.getString(mimeTypeIndex);
                        attIntent.putExtra("mime_type", mime_type);
                    }
                    attIntent.putExtra(Intent.EXTRA_STREAM, data);
                    HomeActivity.this.startActivity(attIntent);
                }

            } catch (Throwable th) {
                // On any throwable the cursor is closed, a failure while closing is attached as
                // suppressed, and the original is rethrown. The normal path closes the cursor
                // below instead.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private void startScopedStorageMigration(){
        // The dialog has a single OK button, which starts the migration and dismisses it.
        AlertDialogUtils.showAlertDialog(this, R.string.scopedstorage_migration_service_alert_title, R.string.scopedstorage_migration_service_alert_content,
                R.string.ok, new AlertDialogButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, boolean isPositive, boolean isNegative, boolean isNeutral) {
                        storageMigrationManager.startMigration();
                        dialog.dismiss();
                    }
        });
    }

    private boolean checkCameraPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
    }

    /**
     * Maps the clicked widget's action to its flow. Several branches first check a profile,
     * provider or disclosure, and show a setup dialog instead when it is missing.
     */
    public void onWidgetClickedItem(WidgetItem item, View v) {
        switch (item.getAssignedAction()) {
            case SETTINGS: {
                Intent intent = new Intent(DigitalDNAApplication.getAppContext(), SettingsActivity.class);
                HomeActivity.this.startActivity(intent);
                break;
            }
            case WEB_SERVICES: {
                Intent intent = new Intent(DigitalDNAApplication.getAppContext(), BrowserActivity.class);
                if(item.getURL() != null) {
                    intent.putExtra("web_link", item.getURL());
                }
                HomeActivity.this.startActivity(intent);
                break;
            }
            case BOOKMARK: {
                Intent intent = new Intent(DigitalDNAApplication.getAppContext(), BrowserActivity.class);
                if(item.getURL() != null) {
                    intent.putExtra("web_link", item.getURL());
                }
                HomeActivity.this.startActivity(intent);
                break;
            }
            case SIGN: {
                // Signing needs a configured profile. When requestStoragePermissions returns true
                // the picker opens here; otherwise nothing opens from this click.
                if (homeUiStateModel.hasProfileConfigured()) {
                    if (requestStoragePermissions()) {
                        openFileBrowserForSigning();
                    }
                } else {
                    showProfilesNotConfiguredDialog();
                }
                break;
            }
            case TIMESTAMP: {
                // count() decides between the flow and the setup dialog. After the permission
                // check, getAll() is read again, and an empty list shows a configuration message
                // instead of the file choice.
                if (timestampProviderRepository.count() > 0) {
                    if (requestStoragePermissions(9995)) {
                        if (timestampProviderRepository.getAll().size() == 0) {
                            showMessage(getString(R.string.configure_timestamp_provider), true);
                        } else {
                            chooseFileForTimestamping();
                        }
                    }
                } else {
                    showNoTimestampProviderConfiguredDialog();
                }
                break;
            }
            case VERIFY: {
                if (requestStoragePermissions()) {
                    openFileBrowserForVerifying();
                }
                break;
            }
            case OTP: {
                generateOtp();
                break;
            }
            case DEVICE_MANAGER: {

                // Any level other than NONE counts as a signal. With a key profile and a signal,
                // all five options are offered; with a key profile and no signal, only unpairing;
                // with no key profile, only pairing.
                boolean bluetoothSignalDetected = currentRSSILevel != BluetoothDeviceInfo.RSSILevel.NONE;
                int[] menuItems;
                if (homeUiStateModel.hasDigitalDNAKeyProfile()) {

                    if (bluetoothSignalDetected) {
                        menuItems = new int[]{
                                R.string.device_manager_certificates,
                                R.string.device_manager_changepin,
                                R.string.device_manager_unlockpin,
                                R.string.device_manager_settings,
                                R.string.device_manager_unpairdevice};
                    } else {
                        menuItems = new int[]{
                                R.string.device_manager_unpairdevice
                        };
                    }

                } else {
                    menuItems = new int[]{
                            R.string.pair_device};
                }

                MenuOptionsAdapter.OnOptionClickedListener onOptionClickedListener = new MenuOptionsAdapter.OnOptionClickedListener() {
                    @Override
                    public void onOptionClicked(BottomSheetDialog dialog, int what) {

                        // Options are identified by their string resource ids. Every path, unknown
                        // ids included, reaches the dismiss after the switch.
                        switch (what) {
                            case R.string.device_manager_changepin:
                                Intent changePinIntent = new Intent(HomeActivity.this, ChangePinActivity.class);
                                HomeActivity.this.startActivity(changePinIntent);
                                break;
                            case R.string.device_manager_unlockpin:
                                Intent unlockPinIntent = new Intent(HomeActivity.this, UnlockPinActivity.class);
                                HomeActivity.this.startActivity(unlockPinIntent);
                                break;
                            case R.string.device_manager_certificates:
                                Intent certificateListIntent = new Intent(HomeActivity.this, CertificateListActivity.class);
                                HomeActivity.this.startActivity(certificateListIntent);
                                break;
                            case R.string.device_manager_settings:
                                Intent settingsIntent = new Intent(HomeActivity.this, DeviceConfigurationActivity.class);
                                HomeActivity.this.startActivity(settingsIntent);
                                break;
                            case R.string.device_manager_unpairdevice: {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);

                                LayoutInflater li = LayoutInflater.from(HomeActivity.this);
                                View promptsView = li.inflate(R.layout.content_alert_unpair, null);
                                CheckBox checkBox = promptsView.findViewById(R.id.deleteContentCheckBox);

                                alertDialogBuilder.setView(promptsView);

                                alertDialogBuilder.setTitle(R.string.warning);

                                alertDialogBuilder
                                        .setMessage(R.string.confirm_unpair_device)
                                        .setPositiveButton(HomeActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Only when the checkbox is ticked are the document
                                                // folder and the current device's history removed.
                                                // The history delete is a Kotlin suspend call driven
                                                // by a Continuation with an empty context, and its
                                                // result is ignored.
                                                if (checkBox.isChecked()) {
                                                    FileUtils.removeDirectory(StorageUtils.getDocumentStorageDir(true, "DigitalDNA-NG"));
                                                    BluetoothDeviceInfo device = PreferencesManager.getCurrentDevice();
                                                    if (device != null) {
                                                        deleteOperationsByDeviceUseCase.delete(device.getName(), new Continuation<Boolean>() {
                                                            @Override
                                                            public CoroutineContext getContext() {
                                                                return EmptyCoroutineContext.INSTANCE;
                                                            }

                                                            @Override
                                                            public void resumeWith(@NonNull Object o) {
                                                            }
                                                        });
                                                    }
                                                }

                                                // Unpairing then clears the saved device, stops
                                                // scanning, cancels the scheduled activation workers
                                                // and refreshes the widgets, in this order, whether
                                                // or not content was deleted.
                                                PreferencesManager.removeDevice();
                                                stopBluetoothScan();
                                                smartcardActivationWorkerScheduler.cancelWorkers(HomeActivity.this);
                                                updateWidgets();
                                            }
                                        })
                                        .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                if (alertDialog != null) {
                                    alertDialog.show();
                                }
                                break;
                            }
                            case R.string.pair_device: {
                                openDigitalDNAKeyProfileConfiguration();
                                break;
                            }
                            default:
                                break;
                        }
                        actionMenu.dismiss();
                    }
                };

                // actionMenu is assigned before show, so the listener's dismiss closes this menu
                // and not an earlier one.
                actionMenu = showModalDialog(getString(R.string.device_manager_menu_placeholder), menuItems, null, onOptionClickedListener);
                actionMenu.show();
                break;
            }
            case HISTORY: {
                Intent intent = new Intent(DigitalDNAApplication.getAppContext(), HistoryOperationsActivity.class);
                startActivity(intent);
                break;
            }
            case FINDME: {
                // While the find-me location disclosure is pending, a click only shows the
                // disclosure and stops.
                if(mustShowInAppDisclosureLocationFindMe()){
                    showInAppDisclosureLocationDialogFindMe(this);
                    break;
                }
                // Find-me needs a key profile and the find-me option enabled. Each missing piece
                // gets its own setup dialog.
                if (!homeUiStateModel.hasDigitalDNAKeyProfile()) {
                    showNoDDNAKeyConfiguredDialog(R.string.widget_action_findme_no_digitaldnakey_associated);
                } else if (!homeUiStateModel.hasFindMeDigitalDNAKeyConfigured()) {
                    showFindMeNotEnabledDialog();
                } else {
                    startFindME(v);
                }
                break;
            }
            case VIEW_MAP: {
                // Same pattern as find-me: the last-location disclosure comes first, then a key
                // profile is required before the map opens.
                if(mustShowInAppDisclosureLocationLastLocation()){
                    showInAppDisclosureLocationDialogLastLocation(this);
                    break;
                }

                if (homeUiStateModel.hasDigitalDNAKeyProfile()) {
                    gotoMapActivity();
                } else {
                    showNoDDNAKeyConfiguredDialog(R.string.widget_action_last_position_no_identity_configured);
                }
                break;
            }
            case INFO: {
                Intent intent = new Intent(this, SupportActivity.class);
                startActivity(intent);
                break;
            }
            case GENERATE_OTP:
                // The OTP for remote signature needs a phone-lock check first. Its result reaches
                // lockPhoneAuthListener, which shows the TOTP dialog on success.
                checkLockPhoneAuthentication(this);
                break;
        }
    }

    private void gotoMapActivity() {
        // Without a saved location, the map screen opens with no latitude, longitude or date
        // extras.
        DeviceLocation deviceLocation = PreferencesManager.getLastLocation();

        Intent lastLocaIntent = new Intent(this, LastPositionActivity.class);

        if(deviceLocation != null) {
            lastLocaIntent.putExtra("latitude", deviceLocation.getLatitude());
            lastLocaIntent.putExtra("longitude", deviceLocation.getLongitude());
            lastLocaIntent.putExtra("date", deviceLocation.getDate());
        }

        startActivity(lastLocaIntent);
    }

    private void openDigitalDNAKeyProfileConfiguration() {
        Intent intent = new Intent(this, DevicePairingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CONFIGURE_DDNAKEY_PROFILE);
    }

    private void openRemoteProfileConfiguration() {
        Intent intent = new Intent(this, ConfigureRemoteSignatureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CONFIGURE_REMOTE_PROFILE);
    }

    /**
     * The sign-setup dialog offers both profile kinds. handleWidgetAction routes each label to its
     * configuration screen.
     */
    private void showProfilesNotConfiguredDialog() {
        int[] profilesNotConfiguredActions = new int[]{
                R.string.widget_action_sign_no_identity_configured_digitaldnakey_action_label,
                R.string.widget_action_sign_no_identity_configured_remote_action_label
        };
        showWidgetActionsDialog(R.string.widget_action_sign_no_identity_configured, profilesNotConfiguredActions);
    }

    private void showFindMeNotEnabledDialog() {
        int[] profilesNotConfiguredActions = new int[]{
                R.string.widget_action_findme_not_enabled_action_label
        };
        showWidgetActionsDialog(R.string.widget_action_findme_not_enabled, profilesNotConfiguredActions);
    }

    private void showNoDDNAKeyConfiguredDialog(@StringRes int dialogTitle) {
        int[] profilesNotConfiguredActions = new int[]{
                R.string.widget_action_sign_no_identity_configured_digitaldnakey_action_label
        };
        showWidgetActionsDialog(dialogTitle, profilesNotConfiguredActions);
    }

    private void showNoTimestampProviderConfiguredDialog() {
        int[] timestampNotConfiguredActions = new int[]{
                R.string.widget_action_timestamp_configure_action_label
        };
        showWidgetActionsDialog(R.string.widget_action_timestamp_not_configured, timestampNotConfiguredActions);
    }

    private void showWidgetActionsDialog(int dialogMessage, int[] profilesNotConfiguredActions) {
        // All setup dialogs share this listener, so their labels must be ones handleWidgetAction
        // knows; any other label only dismisses the menu.
        actionMenu = showModalDialog(getString(dialogMessage), profilesNotConfiguredActions, null, new MenuOptionsAdapter.OnOptionClickedListener() {
            @Override
            public void onOptionClicked(BottomSheetDialog dialog, int what) {
                handleWidgetAction(what);
            }
        });
        actionMenu.show();
    }

    private void handleWidgetAction(int what) {
        if (what == R.string.widget_action_sign_no_identity_configured_digitaldnakey_action_label) {
            openDigitalDNAKeyProfileConfiguration();
        } else if (what == R.string.widget_action_sign_no_identity_configured_remote_action_label) {
            openRemoteProfileConfiguration();
        } else if (what == R.string.widget_action_findme_not_enabled_action_label) {
            if(mustShowInAppDisclosureLocationFindMe()){
                showInAppDisclosureLocationDialogFindMe(this);
            } else {
                // Enabling find-me from its dialog turns the toggle on and starts find-me at once,
                // unless the location disclosure still has to be shown.
                PreferencesManager.setToggleStatusFindMeDigitalDNAKey(true);
                startFindME();
            }
        } else if (what == R.string.widget_action_timestamp_configure_action_label) {
            Intent intent = SettingsTimestampActivity.newIntent(HomeActivity.this, true);
            HomeActivity.this.startActivity(intent);
        }

        // Runs after every branch, so the setup menu also closes when the label matched nothing.
        actionMenu.dismiss();
    }

    @Override
    public void onDisclosureDialogClosed(int requestCode, boolean inAppDisclosureAccepted) {
        // 5767 stores the find-me location answer and 5768 the last-location one. Widgets are
        // refreshed after either, and other codes are ignored.
        switch (requestCode) {
            case 5767:
                PreferencesManager.setInAppDisclosureLocationFindMe(inAppDisclosureAccepted);
                updateWidgets();
                break;
            case 5768:
                PreferencesManager.setInAppDisclosureLocationLastLocation(inAppDisclosureAccepted);
                updateWidgets();
                break;
        }
    }

    private void requestCameraPhoto(int requestCode) {
        // Without the camera permission the request is made first. The permission callback calls
        // this method again with REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA, only when it was
        // granted.
        if (checkCameraPermissions()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = StorageUtils.createTempImageFile(this);
                // The camera app receives a content URI from FileProvider, while the absolute path
                // is kept in the field because the result branch reads that path.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.infocamere.digitaldnang.fileprovider",
                        photoFile);

                currentPhotoPathFromExternalSource = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, requestCode);
            }
        } else {
            requestCameraPermissions();
        }
    }

    private void openPhotoGallery() {
        // The result arrives under REQUEST_CODE_PICK_PHOTO_FROM_GALLERY as a single image URI.
        Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoGalleryIntent, REQUEST_CODE_PICK_PHOTO_FROM_GALLERY);
    }

    private static boolean isMediaDocumentProvider(final Uri uri) {
        // Requires an exact match with the media documents authority. Any other provider,
        // including a null authority, gives false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaProviderSupported() {

        // Lists the content providers that answer the documents-provider action and returns true
        // as soon as one has the media documents authority. An empty list, or entries without
        // provider info, give false. The pickers use this result to choose ACTION_OPEN_DOCUMENT
        // over ACTION_GET_CONTENT.
        Intent mediaProviderIntent = new Intent("android.content.action.DOCUMENTS_PROVIDER");

        PackageManager packageManager = DigitalDNAApplication.getAppContext().getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentContentProviders(mediaProviderIntent, 0);

        boolean result = false;
        for (ResolveInfo info : infoList) {
            if (info != null && info.providerInfo != null) {
                String contentProvider = "content://" + info.providerInfo.authority;
                Uri uri = Uri.parse(contentProvider);
                if (isMediaDocumentProvider(uri)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private boolean requestPermissions() {

        // From Android 12 (API 31, S) on, both location and Bluetooth permissions must pass;
        // before that, location alone. On failure a snackbar points to settings and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkLocationAndBluetoothPermissions()) {
                return true;
            }
        } else {
            if (checkLocationPermissions()) {
                return true;
            }
        }

        showSnackBar(R.string.bluetooth_permission_denied_explanation, R.string.settings);
        return false;
    }

    private void startBluetoothScan() {
        // Scanning runs only while a device is saved; otherwise any running scan is stopped. On
        // start the icon is reset to no signal and left for the receiver to update.
        BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();
        if (currentDevice != null) {
            BluetoothServiceManager.getInstance().startScan(this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt_no));
                    rssiImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            BluetoothServiceManager.getInstance().stopScan(this);
        }
    }

    private void stopBluetoothScan() {
        BluetoothServiceManager.getInstance().stopScan(this);

        // The no-signal icon is set only while find-me is idle. doFindME calls this below Android
        // 8 while in SERVED, so the icon is left alone during that run.
        if (findMERunningStatus == FINDMESTATUS.INACTIVE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rssiImage.setImageResource(R.drawable.ic_bt_no);
                }
            });
        }
    }

    /**
     * status is true for discovered. A report about the saved device records the time, sets the
     * level (NONE when lost), redraws the icon and, if find-me is waiting in ACTIVE, runs it. A
     * report about another device resets the icon only when the saved one has been silent longer
     * than LAST_DEVICE_FOUND_TIMESTAMP_OFFSET.
     */
    private void deviceStatusChanged(Boolean status, final BluetoothDeviceInfo device) {
        BluetoothDeviceInfo currentDevice;
        currentDevice = PreferencesManager.getCurrentDevice();

        if (currentDevice != null) {
            if (currentDevice.equals(device)) {
                lastDeviceFoundTimestamp = System.currentTimeMillis() / 1000;
                currentRSSILevel = (status ? device.getRssiLevel() : BluetoothDeviceInfo.RSSILevel.NONE);
                updateBluetoothIndicator();
                if (findMERunningStatus == FINDMESTATUS.ACTIVE) {
                    doFindME();
                }
            } else {
                long currentTimestampInSeconds = System.currentTimeMillis() / 1000;
                // Example: the saved device was last heard at 1000 s. A report at 1011 s gives 11
                // > 10 and resets the icon; one at 1010 s gives 10 and does not.
                if ((currentTimestampInSeconds - lastDeviceFoundTimestamp) > LAST_DEVICE_FOUND_TIMESTAMP_OFFSET) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt_no));
                        }
                    });
                }
            }
        } else {
            // With no saved device, every report only shows the no-signal icon.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rssiImage.setImageResource(R.drawable.ic_bt_no);

                }
            });
        }
    }

    private void refreshDotPager(int itemSelectedIndex) {

        // Extra dots are trimmed first and the selection is clamped. Example: 4 dots, 2 pages,
        // selection 3: dots 2 and 3 are removed, leaving 2, and since 3 >= 1 the selection becomes
        // 1.
        if (dotPager.getChildCount() > mAdapter.getPageCount()) {
            dotPager.removeViews(mAdapter.getPageCount(), dotPager.getChildCount() - mAdapter.getPageCount());
            if (itemSelectedIndex >= (dotPager.getChildCount() - 1)) {
                itemSelectedIndex = dotPager.getChildCount() - 1;
            }
        }

        for (int indice = 0; indice < mAdapter.getPageCount(); indice++) {
            // When dots are missing they are appended, not placed at the index. Example: 3 pages
            // and 1 dot: at index 0 a dot is appended (2 dots), at index 1 another (3 dots), and
            // at index 2 the existing third dot is recoloured.
            if (dotPager.getChildCount() == 0 || mAdapter.getPageCount() > dotPager.getChildCount()) {

                ImageView dot = new ImageView(this);
                // Ids are offset from the page index; for example, page 2 gets id 582.
                dot.setId(indice + 580);
                // Each dot is 8 dp square with a 4 dp end margin, converted to pixels for this
                // screen.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(GraphicsUtility.convertDptToPixels(8, this), GraphicsUtility.convertDptToPixels(8, this));
                param.setMarginEnd(GraphicsUtility.convertDptToPixels(4, this));

                dot.setLayoutParams(param);
                dot.setBackground(getDrawable(R.drawable.dot_pager));
                dot.getBackground().setColorFilter(getResources().getColor(itemSelectedIndex == indice ? R.color.colorAccentDark : R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

                dotPager.addView(dot);


            } else {
                ImageView dot = (ImageView) dotPager.getChildAt(indice);
                dot.setBackground(getDrawable(R.drawable.dot_pager));
                dot.getBackground().setColorFilter(getResources().getColor(itemSelectedIndex == indice ? R.color.colorAccentDark : R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The request code decides where the result goes: 128 for signing, 4128 for timestamping.
     * Multiple selection is allowed for both, and only the signing branch reads ClipData.
     */
    private void openFileBrowser(int actionRequired) {
        Intent intent = new Intent();
        // At least 200 MB of free space is required
        if(StorageUtils.getAvailableFreeSpace() > 209715200L) {
            if (isMediaProviderSupported()) {
                // The document-open action is used only when the media documents provider exists;
                // otherwise the generic content picker is used.
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, actionRequired);
        }else{
            showMessage(getString(R.string.low_free_space));
        }
    }

    private void openFileBrowserForSigning() {
        openFileBrowser(128);
    }

    private void chooseFileForTimestamping() {
        // Offers camera, gallery or file browser, each with its own result path. The shared
        // actionMenu is dismissed after any choice.
        int[] fileTypeActions = new int[]{R.string.take_picture_from_camera, R.string.pick_picture_from_gallery, R.string.browse};
        MenuOptionsAdapter.OnOptionClickedListener onOptionClickedListener = new MenuOptionsAdapter.OnOptionClickedListener() {
            @Override
            public void onOptionClicked(BottomSheetDialog dialog, int what) {
                switch (what) {
                    case R.string.take_picture_from_camera:
                        requestCameraPhoto(REQUEST_CODE_TAKE_PHOTO_FROM_CAMERA);
                        break;
                    case R.string.pick_picture_from_gallery:
                        openPhotoGallery();
                        break;
                    case R.string.browse:
                        openFileBrowser(4128);
                        break;
                }

                actionMenu.dismiss();
            }
        };
        actionMenu = showModalDialog(getString(R.string.select_the_file), fileTypeActions, null, onOptionClickedListener);
        actionMenu.show();
    }

    private void openFileBrowserForVerifying() {
        Intent intent = new Intent();
        if (isMediaProviderSupported()) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        String[] mimeTypes = {"application/pdf",
                "text/xml",
                "application/x-pkcs7-mime",
                "application/pkcs7-mime",
                "application/pkcs7",
                "application/octet-stream"};

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 129);
    }


    private void startFindME() {
        // Looks up the find-me widget; when it has none, nothing happens. The widget's adapter
        // position is used directly as the pager child index.
        int position = mAdapter.getItemPosition(ACTIONS.FINDME);
        if (position != -1) {
            startFindME(mGridPager.getChildAt(position));
        }
    }

    private void startFindME(View v) {
        // Starts only from INACTIVE, so repeated taps are ignored. The circle is shown while the
        // views are looked up, the spinner starts on the action image, and the circle is hidden
        // again.
        if (FINDMESTATUS.INACTIVE != findMERunningStatus)
            return;

        findMeCircleLayout = v.findViewById(R.id.circleLayout);
        findMeCircleLayout.setVisibility(View.VISIBLE);

        findMeActionImage = v.findViewById(R.id.actionImage);
        Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate_picture);

        findMeActionImage.startAnimation(animation);
        findMeCircleLayout.setVisibility(View.INVISIBLE);

        findMERunningStatus = FINDMESTATUS.ACTIVE;
        // With a bonded device the melody is sent at once. Otherwise the state stays ACTIVE, so a
        // discovery broadcast can trigger doFindME, and a 5 s timer cancels the run if none
        // arrives.
        if (BluetoothServiceManager.getInstance().getBondedDevice() != null) {
            doFindME();
        } else {
            findMETimer = new Timer(); //At this line a new Thread will be created
            findMETimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    cancelFindME();

                }
            }, 5000);
        }
    }

    /**
     * synchronized and allowed only from ACTIVE, so the broadcast path and the direct call cannot
     * both run it. The first caller moves the state to SERVED and cancels the 5 s timer so it
     * cannot cancel mid-run.
     */
    synchronized private void doFindME() {
        if (findMERunningStatus != FINDMESTATUS.ACTIVE)
            return;

        findMERunningStatus = FINDMESTATUS.SERVED;
        if (findMETimer != null)
            findMETimer.cancel();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Below Android 8 (API 26, O), the BLE scan is paused for the connection and
                // resumed in the finally block.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopBluetoothScan();//Stop BLE ScanCallBack
                }
                try {
                    BluetoothDevice bondedDevice = BluetoothServiceManager.getInstance().getBondedDevice();
                    if (bondedDevice != null) {
                        Melody melody = PreferencesManager.getFindMeMelody();

                        // Connects, swaps the spinner for a zoom pulse on the UI thread, then
                        // sends the configured melody. A DeviceException is logged, and the
                        // finally block still resets everything.
                        BTReaderWrapper btr = new BTReaderWrapper(bondedDevice);
                        btr.connect();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIAnimations.clearAnimation(findMeActionImage);
                                UIAnimations.ZoomInAndOut(findMeCircleLayout);
                            }
                        });

                        btr.setMelody(melody.getDeviceMelody(),true,true, true);
                    }

                } catch (DeviceException ex) {
                    crashService.log(ex);
                    ex.printStackTrace();
                }finally {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        startBluetoothScan();
                    // On every path, cancelFindME returns the state to INACTIVE and vibrates.
                    cancelFindME();
                }
            }
        }).start();

    }

    private void cancelFindME() {
        // Everything runs on the UI thread, including the state reset; the 5 s timer calls this
        // from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                UIAnimations.clearAnimation(findMeActionImage);
                UIAnimations.clearAnimation(findMeCircleLayout);

                findMeCircleLayout.setVisibility(View.INVISIBLE);
                findMERunningStatus = FINDMESTATUS.INACTIVE;
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // The pattern starts with a 200 ms wait, then alternates on and off: 100 ms
                    // on, 500 ms off, 200 ms on, 100 ms off. A repeat index of -1 plays it once.
                    long[] pattern = {200, 100, 500, 200, 100};
                    vibrator.vibrate(pattern, -1);
                }
            }
        });
    }

    private void updateWidgets() {
        // Adds the find-me widget when none exists. The generate-OTP widget is shown only while a
        // remote signature is configured, and the grid is then redrawn.
        if (mAdapter.getItemPosition(ACTIONS.FINDME) == -1) {
            mAdapter.addItem(new WidgetItem("findME", ACTIONS.FINDME, "ic_findme", 0, false, false, null));
        }

        // Checking and showing or removing on demand, generate otp actionìwidget according to user's profile.
        if (PreferencesManager.isRemoteSignatureConfigured()) {
            mAdapter.addItem(new GenerateOtpWidget());
        } else {
            mAdapter.removeWidgetsByAction(ACTIONS.GENERATE_OTP);
        }

        mAdapter.notifyDataSetChanged();
    }

    private synchronized void updateDeviceBanner() {

        // With the banner allowed, it shows at once when there is no key profile. With a key
        // profile it stays hidden unless, 5 s later, the device is still undiscovered and find-me
        // is idle. When the banner is not allowed, it is hidden and the header stays white.
        if (homeUiStateModel.canShowDNAKeyProfileBanner()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerDeviceNotDiscoverable.setVisibility(!homeUiStateModel.hasDigitalDNAKeyProfile() ? View.VISIBLE : View.GONE);
                    header.setBackgroundColor(!homeUiStateModel.hasDigitalDNAKeyProfile() ? Color.WHITE : Color.TRANSPARENT);
                }
            });

            boolean isBannerToShow = homeUiStateModel.hasDigitalDNAKeyProfile() && !deviceDiscovered && FINDMESTATUS.INACTIVE == findMERunningStatus;

            if (isBannerToShow) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Recomputed from the fields at the moment the 5 s delay ends, so
                                // a discovery or a find-me start in between keeps the banner
                                // hidden.
                                boolean isBannerToShow = !deviceDiscovered && FINDMESTATUS.INACTIVE == findMERunningStatus;
                                bannerDeviceNotDiscoverable.setVisibility(isBannerToShow ? View.VISIBLE : View.GONE);
                                header.setBackgroundColor(isBannerToShow ? Color.WHITE : Color.TRANSPARENT);
                            }
                        });
                    }
                }, 5000);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerDeviceNotDiscoverable.setVisibility(View.GONE);
                    header.setBackgroundColor(Color.WHITE);
                }
            });
        }
    }

    public void onDigitalDNALogoClick(View view) {
        // Opens the ddna_url string in the in-app browser.
        Intent intent = new Intent(DigitalDNAApplication.getAppContext(), BrowserActivity.class);
        intent.putExtra("web_link", getString(R.string.ddna_url));
        HomeActivity.this.startActivity(intent);
    }

    private void generateOtp() {
        // Queues a PIN request and opens AuthenticationActivity with 130; onActivityResult pops
        // the request and passes the PIN to onAccept. The PIN feeds DeriveOtpSeedTask, whose byte
        // result becomes the Base32 TOTP secret. Cancelling does nothing.
        AuthenticationRequest request = new AuthenticationRequest(null);
        request.setListener(new AuthenticationRequest.AuthenticationRequestListener() {
            @Override
            public void onAccept(String pin) {

                DeriveOtpSeedTask task = new DeriveOtpSeedTask(HomeActivity.this, getString(R.string.otp_generation));
                task.setTaskCompletedListener(result -> {
                    try {
                        // A task failure is rethrown into the catch below, so it gets the same
                        // warning dialog as a conversion or TOTP failure.
                        if (result.getException() != null) {
                            throw result.getException();
                        }

                        byte[] value = (byte[]) result.getValue();
                        String base32 = Base32.encode(value);
                        Totp totp = new Totp(base32);
                        String code = totp.now();
                        // The current code is copied to the clipboard under the otp label only
                        // when a clipboard service exists. It is then shown by replacing the
                        // "[OTP]" placeholder.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getString(R.string.otp), code);
                            clipboard.setPrimaryClip(clip);
                        }

                        // The result listener may run off the UI thread, so the dialog is built on
                        // it.
                        runOnUiThread(() -> {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.otp_title)
                                    .setMessage(getString(R.string.generated_otp).replace("[OTP]", code))
                                    .show();
                        });

                    } catch (Exception ex) {
                        // Failures are logged to the crash service, and the user sees only the
                        // generic OTP error.
                        crashService.log(ex);
                        runOnUiThread(() -> {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.warning)
                                    .setMessage(getString(R.string.error_generating_otp))
                                    .show();
                        });
                    }
                });
                task.execute(pin);
            }

            @Override
            public void onCancel() {

            }
        });
        authenticationRequests.push(request);
        Intent authIntent = new Intent(this, AuthenticationActivity.class);
        startActivityForResult(authIntent, 130);
    }

    /**
     * Same PIN flow, but GetDataTask runs with the PIN and config. The returned bytes are
     * hex-decoded to raw bytes before the Base32 encoding.
     */
    private void generateOtp(final String config) {
        AuthenticationRequest request = new AuthenticationRequest(null);
        request.setListener(new AuthenticationRequest.AuthenticationRequestListener() {
            @Override
            public void onAccept(String pin) {
                GetDataTask task = new GetDataTask(HomeActivity.this, getString(R.string.otp_generation));
                task.setTaskCompletedListener(result -> {
                    try {
                        if (result.getException() != null) {
                            throw result.getException();
                        }

                        byte[] value = (byte[]) result.getValue();
                        value = Hex.decode(value);
                        String base32 = Base32.encode(value);
                        Totp totp = new Totp(base32);
                        String code = totp.now();
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(getString(R.string.otp), code);
                            clipboard.setPrimaryClip(clip);
                        }

                        runOnUiThread(() -> {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.otp_title)
                                    .setMessage(getString(R.string.generated_otp).replace("[OTP]", code))
                                    .show();
                        });

                    } catch (Exception ex) {
                        crashService.log(ex);
                        runOnUiThread(() -> {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.warning)
                                    .setMessage(getString(R.string.error_generating_otp))
                                    .show();
                        });
                    }
                });
                task.execute(pin, config);
            }

            @Override
            public void onCancel() {

            }
        });
        authenticationRequests.push(request);
        Intent authIntent = new Intent(this, AuthenticationActivity.class);
        startActivityForResult(authIntent, 130);
    }

    private void updateBookmarks(){
        // Rebuilds the bookmark widgets from storage: all of them are removed, then, when enabled,
        // each stored bookmark is added again. The flag makes onItemRemoved skip deleting each
        // removed bookmark from storage, and onItemAdded skip the pager. The finally block clears
        // it even if storage or the adapter throws.
        updatingBookmarks = true;
        Boolean showBookmarks = PreferencesManager.getHomeShowBookmarks();
        try {
            mAdapter.removeWidgetsByAction(ACTIONS.BOOKMARK);

            if (showBookmarks) {
                List<WebTabElement> webBookmarks = bookmarksStorage.getAll();

                for (WebTabElement b : webBookmarks) {
                    mAdapter.addItem(new BookmarkWidgetItem(b));
                }
            }
        }finally {
            updatingBookmarks = false;
        }

    }

    private void checkBluetooth() {
        // Prompts on each resume while the adapter is off. OK asks the adapter to enable itself
        // and cancel just closes. With no Bluetooth service nothing is shown.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.bluetooth_disabled)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bluetoothAdapter.enable();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    private void updateBluetoothIndicator() {
        // Maps the shared level to one of four icons. runOnUiThread runs this inline when already
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                rssiImage.setVisibility(View.VISIBLE);
                switch (currentRSSILevel) {
                    case NONE:
                        rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt_no));
                        break;
                    case LOW:
                        rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt1));
                        break;
                    case MEDIUM:
                        rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt2));
                        break;
                    case HIGH:
                        rssiImage.setImageDrawable(getDrawable(R.drawable.ic_bt3));
                        break;
                }
            }
        });
    }


    /**
     * INACTIVE → ACTIVE in startFindME, ACTIVE → SERVED in doFindME, and back to INACTIVE in
     * cancelFindME from either of the other two.
     */
    private enum FINDMESTATUS {
        INACTIVE,
        ACTIVE,
        SERVED
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("device_discovered_action") || action.equals("device_lost_action")) {

                    BluetoothDeviceInfo device = null;
                    // A presence broadcast without "device_param" skips the per-device update but
                    // still updates the discovery flag below.
                    if (intent.getExtras() != null && intent.getExtras().containsKey("device_param")) {
                        device = (BluetoothDeviceInfo) intent.getExtras().get("device_param");
                        deviceStatusChanged(action.equals("device_discovered_action"), device);
                    }

                    // The XOR is true only when the new state differs from the stored one.
                    // Example: stored false and "device_lost_action" gives false ^ false = false,
                    // so the banner is not touched.
                    if (deviceDiscovered ^ action.equals("device_discovered_action")) {
                        deviceDiscovered = action.equals("device_discovered_action");
                        updateDeviceBanner();
                    }

                } else if (PreferencesManager.getHomeShowBookmarks() && action.equals("com.belvovio.digitaldnang.ADD_BOOMARK_ACTION")) {

                    // Bookmark broadcasts are applied only while bookmarks are shown on the home
                    // screen; the extra key is "bookamrk" as written.
                    WebTabElement bookmark = (WebTabElement) intent.getSerializableExtra("bookamrk");
                    if (bookmark != null)
                        mAdapter.addItem(new BookmarkWidgetItem(bookmark));

                } else if (PreferencesManager.getHomeShowBookmarks() && action.equals("com.belvovio.digitaldnang.REMOVE_BOOKMARK_ACTION")) {
                    WebTabElement bookmark = (WebTabElement) intent.getSerializableExtra("bookamrk");
                    if (bookmark != null)
                        mAdapter.removeWidgetsByAction(ACTIONS.BOOKMARK, bookmark.getTitle(), bookmark.getUrl());
                }
            }
        }
    };

}
