/*
 * Builds the settings screen from one layout. onCreate wires each row in turn: the header, the
 * signature and timestamp links, the find-me list, the history and bookmark switches, the privacy
 * switches and the policy link; it then scrolls to the top. Plain switches read their state from
 * PreferencesManager or the injected prefsRepository and write it back on tap. The two find-me
 * options can need an in-app location disclosure first, and its outcome arrives in
 * onDisclosureDialogClosed, either directly or through onRequestPermissionsResult with the same
 * request codes. On back, the stored smartphone toggle decides whether the Bluetooth foreground
 * service is started or stopped.
 */
package com.belvovio.digitaldnang.view.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.data.preferences.repository.DigitalDNAPreferencesRepository;
import com.belvovio.digitaldnang.helpers.BrowserHelper;
import com.belvovio.digitaldnang.view.DeviceAudioFindMeActivity;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity;
import com.belvovio.digitaldnang.view.TaskActivity;
import com.belvovio.digitaldnang.view.settings.adapter.SettingsFindMeOptionsAdapter;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampActivity;

import javax.inject.Inject;

public class SettingsActivity extends Hilt_SettingsActivity implements TaskActivity.InAppDisclosureListener {


    /**
     * Request codes for the two find-me options. They select which toggle a disclosure or
     * permission result applies to, and any other code passes through to the superclass.
     */
    private static final int REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDSMARTPHONE = 6001;
    private static final int REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDDIGITALDNAKEY = 6002;

    /**
     * Created in configureFindMeUI during onCreate. The disclosure, listener and activity-result
     * paths all refresh it, so they rely on onCreate having run.
     */
    private SettingsFindMeOptionsAdapter findMeoptionsAdapter;

    /**
     * Injected by SettingsActivity_MembersInjector and read while building the privacy switches,
     * so it must be set before those run in onCreate.
     */
    @Inject
    DigitalDNAPreferencesRepository prefsRepository;

    /**
     * Each configure call looks up its views in the layout, so setContentView has to come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        configureHeader();
        configureDigitalSignatureUI();
        configureTimestampUI();
        configureFindMeUI();
        configureHistoryUI();
        configureBookmarks();
        configurePrivacyDataUI();
        configurePrivacyPolicyUI();

        ScrollView sv = (ScrollView) findViewById(com.belvovio.ble.R.id.scrollView);
        // Posting defers the scroll until after onCreate returns, so it applies to the built
        // content and the screen opens at its top.
        sv.post(new Runnable() {
            public void run() {
                sv.scrollTo(0, 0);
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as from a cancelled request, counts as denied; otherwise
        // only the first entry decides. For example, a result of [PERMISSION_DENIED] stores false
        // for the option named by the request code.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if(requestCode == REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDSMARTPHONE ||
                requestCode == REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDDIGITALDNAKEY) {
            onDisclosureDialogClosed(requestCode, granted);
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void configureHeader() {
        ImageView imageView = (ImageView)findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.ic_settings);
    }

    private void configureBookmarks() {

        View showBookmarks = findViewById(R.id.home_show_bookmarks);
        ((TextView)showBookmarks.findViewById(R.id.cellTitle)).setText(R.string.home_show_bookmarks);

        Switch showBookmarksSwitch = (Switch) showBookmarks.findViewById(R.id.cellSwitch);
        showBookmarksSwitch.setChecked(PreferencesManager.getHomeShowBookmarks());
        // A click listener fires only on taps, not on the setChecked call above. CompoundButton
        // toggles before calling it, so isChecked already holds the new state.
        showBookmarksSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesManager.setHomeShowBookmarks(showBookmarksSwitch.isChecked());
            }
        });

    }

    private void configureHistoryUI() {
        View showAllData = findViewById(R.id.history_show_all_data);

        ((TextView)showAllData.findViewById(R.id.cellTitle)).setText(R.string.show_all_devices);

        Switch cellSwitch = (Switch) showAllData.findViewById(R.id.cellSwitch);
        cellSwitch.setChecked(PreferencesManager.getHistoryShowAll());
        // Same tap-only pattern as the bookmarks switch, storing the history show-all flag in
        // PreferencesManager.
        cellSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesManager.setHistoryShowAll(cellSwitch.isChecked());
            }
        });
    }

    /**
     * Both privacy switches store their state in the injected prefsRepository rather than in
     * PreferencesManager.
     */
    private void configurePrivacyDataUI() {
        configureCrashReportsUI();
        configureAnalyticsReportsUI();
    }

    private void configureCrashReportsUI() {
        View crashReportsEnabledView = findViewById(R.id.crashReportsEnabled);

        ((TextView)crashReportsEnabledView.findViewById(R.id.cellTitle)).setText(R.string.enable_crash_reports);

        Switch cellSwitch = (Switch)crashReportsEnabledView.findViewById(R.id.cellSwitch);
        cellSwitch.setChecked(prefsRepository.getSendCrashReportsEnabled());
        cellSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsRepository.setSendCrashReportsEnabled(cellSwitch.isChecked());
            }
        });
    }

    private void configureAnalyticsReportsUI() {
        // This row is the analytics one; its switch reads and writes the analytics-data flag.
        View crashReportsEnabledView = findViewById(R.id.analyticsReportsEnabled);

        ((TextView)crashReportsEnabledView.findViewById(R.id.cellTitle)).setText(R.string.enable_analytics_reports);

        Switch cellSwitch = (Switch)crashReportsEnabledView.findViewById(R.id.cellSwitch);
        cellSwitch.setChecked(prefsRepository.getSendAnalyticsDataEnabled());
        cellSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsRepository.setSendAnalyticsDataEnabled(cellSwitch.isChecked());
            }
        });
    }

    /**
     * Receives the outcome of the location disclosure. For request code 6001 with askPermission
     * true, the smartphone toggle becomes true. Either way, the shared disclosure flag is then
     * stored and the list redrawn.
     */
    @Override
    public void onDisclosureDialogClosed(int requestCode, boolean askPermission) {
        switch (requestCode){
            case REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDSMARTPHONE:
                PreferencesManager.setToggleStatusFindMeYourSmartphone(askPermission);
                break;
            case REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDDIGITALDNAKEY:
                PreferencesManager.setToggleStatusFindMeDigitalDNAKey(askPermission);
                break;
        }

        // Runs for any request code, including one matching neither case, so the disclosure flag
        // always holds the latest answer.
        PreferencesManager.setInAppDisclosureLocationFindMe(askPermission);
        findMeoptionsAdapter.notifyDataSetChanged();
    }

    private void configureFindMeUI(){
        ListView findMelistView = (ListView) findViewById(R.id.findMe_option_list_view);
        findMeoptionsAdapter = new SettingsFindMeOptionsAdapter();
        findMelistView.setAdapter(findMeoptionsAdapter);
        GraphicsUtility.setListViewHeightBasedOnItems(findMelistView);
        findMeoptionsAdapter.setOnOptionChangedListener(new SettingsFindMeOptionsAdapter.OnOptionChangedListener() {
            @Override
            public void onFindSmartphoneOnOptionChanged(boolean value) {
                // Turning an option on while mustShowInAppDisclosureLocationFindMe() is true
                // stores nothing yet: the list is redrawn and the dialog shown, and the toggle is
                // written only when onDisclosureDialogClosed gets the outcome. Turning it off, or
                // on when no disclosure is needed, stores the value at once.
                if (mustShowInAppDisclosureLocationFindMe() && value) {
                    findMeoptionsAdapter.notifyDataSetChanged();
                    showInAppDisclosureLocationDialogFindMe(REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDSMARTPHONE, SettingsActivity.this);
                } else {
                    PreferencesManager.setToggleStatusFindMeYourSmartphone(value);
                }
            }

            @Override
            public void onFindDigitalDNAKeyOptionChanged(boolean value) {
                if (mustShowInAppDisclosureLocationFindMe() && value) {
                    findMeoptionsAdapter.notifyDataSetChanged();
                    showInAppDisclosureLocationDialogFindMe(REQUEST_CODE_INAPP_LOCATION_DISCLOSURE_FINDDIGITALDNAKEY, SettingsActivity.this);
                } else {
                    PreferencesManager.setToggleStatusFindMeDigitalDNAKey(value);
                }
            }

            @Override
            public void onFindMeSelected() {
                Intent intent = new Intent(SettingsActivity.this, DeviceAudioFindMeActivity.class);
                // 134 is the code onActivityResult checks to redraw the find-me list when that
                // screen returns, so the two values must stay equal.
                startActivityForResult(intent, 134);

            }
        });


    }

    /**
     * The detail text is cleared so the row shows only its title; tapping the row opens the
     * signature settings screen.
     */
    private void configureDigitalSignatureUI(){
        View rowView = findViewById(R.id.digital_signature);
        ((TextView)rowView.findViewById(R.id.cellTitle)).setText(R.string.digital_signature_settings);
        ((TextView)rowView.findViewById(R.id.cellDetail)).setText("");

        findViewById(R.id.digital_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, SettingsSignatureActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Same row pattern as the signature row, opening the timestamp settings screen through the
     * Kotlin companion's newIntent.
     */
    private void configureTimestampUI() {
        View rowView = findViewById(R.id.timestampConfigRow);
        ((TextView)rowView.findViewById(R.id.cellTitle)).setText(R.string.timestamp);
        ((TextView)rowView.findViewById(R.id.cellDetail)).setText("");

        findViewById(R.id.timestampConfigRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsTimestampActivity.Companion.newIntent(SettingsActivity.this));
            }
        });
    }

    /**
     * The policy row opens the address held in the webSiteLicense string resource in a browser tab
     * via BrowserHelper.
     */
    private void configurePrivacyPolicyUI(){
        View rowView = findViewById(R.id.privacyPolicyButton);
        ((TextView) findViewById(R.id.privacyPolicyButton).findViewById(R.id.cellTitle)).setText(R.string.read_the_policy);
        ((TextView) rowView.findViewById(R.id.cellDetail)).setText("");

        findViewById(R.id.privacyPolicyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserHelper.openTab(SettingsActivity.this, getString(R.string.webSiteLicense));
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code only reaches the superclass. The result code is ignored, so the
        // list is redrawn even if that screen was cancelled.
        if(requestCode == 134){
            findMeoptionsAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onBackPressed(View view) {
        super.onBackPressed(view);
        // Only the find-smartphone toggle decides here: true starts the Bluetooth foreground
        // service and false stops it, whatever the find-key toggle holds. This runs after the
        // superclass handles the back action.
        boolean findMeEnabled = PreferencesManager.getToggleStatusFindMeYourSmartphone();
        if (findMeEnabled) {
            BluetoothServiceManager.getInstance().startForeground(DigitalDNAApplication.getAppContext());
        } else {
            BluetoothServiceManager.getInstance().stopForeground(DigitalDNAApplication.getAppContext());
        }
    }
}
