/*
 * Shows the current device's settings menu and battery state, and routes each setting to its own
 * editor screen. With a device configured, it binds an adapter to an empty DeviceConfiguration,
 * starts ReadConfigurationTask, and passes the configuration read from the device to
 * setDeviceConfiguration. That method updates the adapter and draws the battery widget. The alarm,
 * energy-profile and audio editors return an updated configuration, which onActivityResult applies
 * through the same method.
 */
package com.belvovio.digitaldnang.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.DeviceConfigurationAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.ReadConfigurationTask;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

public class DeviceConfigurationActivity extends TaskActivity {

    /**
     * Every editor receives this configuration. It starts empty and is replaced by the one read
     * from the device or returned by an editor.
     */
    private DeviceConfiguration deviceConfiguration;

    private DeviceConfigurationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_configuration);

        BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();
        // The name and address views are filled only when a device exists. Without one, the
        // message below is shown instead.
        final TextView tvDeviceName = findViewById(com.infocamere.digitaldnang.R.id.device_name);
        final TextView tvDeviceAddres = findViewById(com.infocamere.digitaldnang.R.id.device_address);

        if(currentDevice != null) {
            tvDeviceName.setText(currentDevice.getName());
            tvDeviceAddres.setText(currentDevice.getAddress());
        }

        if(currentDevice == null){
            showMessage(getString(R.string.device_not_configured), true);
        }else{
            // An empty configuration gives the adapter something to show until the read finishes.
            deviceConfiguration = new DeviceConfiguration();

            adapter = new DeviceConfigurationAdapter(this.deviceConfiguration);
            // Each item opens its editor with its own request code: 131 for alarms, 132 for energy
            // profile, 133 for audio. onActivityResult uses these codes to know which results to
            // apply.
            adapter.setOnClickItemListener(new DeviceConfigurationAdapter.OnClickItemListener() {
                @Override
                public void onPowerOnIntervalItem() {
                    Intent intent = new Intent(DeviceConfigurationActivity.this, AlarmListActivity.class);
                    intent.putExtra("device_configuration", deviceConfiguration);
                    startActivityForResult(intent, 131);
                }

                @Override
                public void onEnergyProfileItem() {
                    Intent intent = new Intent(DeviceConfigurationActivity.this, EnergyProfileActivity.class);
                    intent.putExtra("device_configuration", deviceConfiguration);
                    startActivityForResult(intent, 132);
                }

                @Override
                public void onAudioItem() {
                    Intent intent = new Intent(DeviceConfigurationActivity.this, DeviceAudioOptionsActivity.class);
                    intent.putExtra("device_configuration", deviceConfiguration);
                    startActivityForResult(intent, 133);
                }
            });

            ListView lvSettings = (ListView) findViewById(R.id.listViewSettings);

            lvSettings.setAdapter(adapter);

            ReadConfigurationTask task = new ReadConfigurationTask(this, getString(R.string.device_configuration_reading));
            task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
                @Override
                public void taskCompleted(AsyncTaskResult result) {
                    if(result.getException() != null){
                        showMessage(result.getException().getMessage(), true);
                    }else{
                        // The task's value must be a DeviceConfiguration. It replaces the empty
                        // one and redraws the battery widget.
                        setDeviceConfiguration((DeviceConfiguration) result.getValue());
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Stores the configuration, passes it to the adapter, and then draws the battery widget. It
     * can be called from the task callback, so the view work is posted to the UI thread.
     */
    private void setDeviceConfiguration(final DeviceConfiguration deviceConfiguration){
        this.deviceConfiguration = deviceConfiguration;

        adapter.setDeviceConfiguration(deviceConfiguration);

        DeviceConfigurationActivity.this.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                int charch_status = 0;

                // The battery area starts hidden and only appears once a configuration is applied.
                findViewById(R.id.batteryContentLayout).setVisibility(View.VISIBLE);
                CircularProgressBar progressBar = (CircularProgressBar) findViewById(R.id.batteryWidget);
                progressBar.setVisibility(View.VISIBLE);

                // high byte: charging status, low byte: charge level
                charch_status = (deviceConfiguration.getBatteryLevel() >> 8) & 0xff;

                boolean is_charching;
                // Only a status byte of exactly 0x01 counts as charging. For example, 0x0132 gives
                // status 1, so the device is charging.
                is_charching = (0x01 == charch_status);

                int charge_level = (deviceConfiguration.getBatteryLevel()) & 0xff;

                // While charging, the shown level is forced to 100 whatever the low byte holds.
                // For example, 0x0132 shows 100, not 0x32 (50).
                charge_level = (is_charching) ? 100 : charge_level;

                // When not charging, the color follows the level: 20 or less uses the error color,
                // 21 to 40 the warning color, and above 40 stays active. For example, 0x0023 gives
                // level 35 and the warning color, and 0x0014 gives 20 and the error color.
                int color = getResources().getColor(R.color.active);
                if(!is_charching){
                    if (charge_level<=20){
                        color = getResources().getColor(R.color.error_color);
                    } else if(charge_level<=40 && charge_level>20){
                        color = getResources().getColor(R.color.warning_color);
                    }
                }else{
                    TextView tvBatteryLabel = (TextView) findViewById(R.id.batteryLabel);
                    // The battery label changes only while charging and is never set back in this
                    // method.
                    tvBatteryLabel.setText(R.string.device_in_charge);
                }



                progressBar.setProgress(charge_level);
                progressBar.setProgressColor(color);
                progressBar.setTextColor(getResources().getColor(R.color.colorSecondary));
                progressBar.setTintColor(getResources().getColor(R.color.colorAccent));

                // The charge icon and its margin are set only while charging and are never removed
                // in this method.
                if(is_charching){
                    progressBar.setProgressImage(R.drawable.ic_device_charge);
                    progressBar.setProgressImageMargin(20, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A configuration is applied only when one of the three editor codes returns data that
        // carries the extra, so a cancelled editor changes nothing. A result for request code 139
        // closes the screen.
        if((requestCode == 131 || requestCode == 132 || requestCode == 133) && data != null && data.hasExtra("device_configuration")){
            setDeviceConfiguration((DeviceConfiguration) data.getSerializableExtra("device_configuration"));
        }else if(requestCode == 139){
            finish();
        }
    }
}
