/*
 * Edits the audio options of a DeviceConfiguration passed in by the caller and writes them to the
 * device. Each toggle in the list changes the matching flag on the configuration's AudioOptions at
 * once. Apply sends those options through AudioSettingsTask. On success it returns the edited
 * configuration to the caller with RESULT_OK, and back returns RESULT_CANCELED with no data.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.AudioOptionsAdapter;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.AudioSettingsTask;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.model.configuration.AudioOptions;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

public class DeviceAudioOptionsActivity extends TaskActivity {

    /**
     * Read from the "device_configuration" extra in onCreate. The toggle callbacks change it in
     * place, and on success it is returned under the same key.
     */
    private DeviceConfiguration deviceConfiguration;

    private AudioOptionsAdapter optionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_audio_options);

        Intent intent = getIntent();
        deviceConfiguration = (DeviceConfiguration) intent.getSerializableExtra("device_configuration");

        ImageView imageView = (ImageView) findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.ic_header_audio);

        ListView lvSettings = (ListView) findViewById(R.id.audio_option_list_view);
        optionsAdapter = new AudioOptionsAdapter(this.deviceConfiguration);
        // Each callback writes one flag of the AudioOptions held by deviceConfiguration, so Apply
        // sends exactly what the toggles show.
        optionsAdapter.setOnOptionChangedListener(new AudioOptionsAdapter.OnOptionChangedListener() {
            @Override
            public void onPowerOnOptionChanged(boolean checked) {
                deviceConfiguration.getAudioOptions().setTurnOnEnabled(checked);
            }

            @Override
            public void onPowerOffOptionChanged(boolean checked) {
                deviceConfiguration.getAudioOptions().setTurnOffEnabled(checked);
            }

            @Override
            public void onStartParingOptionChanged(boolean checked) {
                deviceConfiguration.getAudioOptions().setStartPairingEnabled(checked);
            }

            @Override
            public void onEndPairingOptionChanged(boolean checked) {
                deviceConfiguration.getAudioOptions().setEndPairingEnabled(checked);
            }
        });
        lvSettings.setAdapter(optionsAdapter);
    }

    public void onApplyButton(View view){
        AudioSettingsTask task = new AudioSettingsTask(DeviceAudioOptionsActivity.this, getString(R.string.applying_audio_settings));
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                // On failure the screen stays open with the edits kept, so the user can try Apply
                // again.
                if(result.getException() != null){
                    showMessage(result.getException().getMessage(), true);
                }else{
                    // Setting the result and finishing are posted to the UI thread, so the
                    // callback's own thread does not matter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("device_configuration", deviceConfiguration);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });
        // Only the AudioOptions part of the configuration is sent to the device.
        task.execute(deviceConfiguration.getAudioOptions());
    }

    /**
     * Returns a cancelled result with no intent, so the caller's onActivityResult finds no
     * configuration extra and keeps its own copy.
     */
    @Override
    public void onBackPressed(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }



}
