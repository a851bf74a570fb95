/*
 * Lets the user pick an energy profile for a device configuration received as an intent extra,
 * shows a detail fragment for it, and applies it to the device. The list adapter opens a bottom
 * sheet with four choices; a choice replaces the profile in the shared DeviceConfiguration,
 * refreshes the adapter and swaps the fragment. A custom profile gets a fragment whose timeout
 * changes write the minutes back into that same profile. Applying runs EnergyProfileSettingsTask
 * and, on success, returns the updated configuration as the result; back cancels without one.
 */
package com.belvovio.digitaldnang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.EnergyProfileAdapter;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.EnergyProfileSettingsTask;
import com.belvovio.digitaldnang.model.configuration.CustomEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.belvovio.digitaldnang.model.configuration.EnergyProfile;
import com.belvovio.digitaldnang.model.configuration.FrequentEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.OccasionalEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.UsualEnergyProfile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EnergyProfileActivity extends TaskActivity {
    /**
     * Edited in place by the menu and the custom fragment's listener; this same object is sent
     * back in the result.
     */
    private DeviceConfiguration deviceConfiguration;
    private BottomSheetDialog actionMenu;
    /**
     * Recreated on every profile change rather than reused.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_energy_profile);
        deviceConfiguration = (DeviceConfiguration) getIntent().getSerializableExtra("device_configuration");

        ((ImageView) findViewById(R.id.header_image)).setImageResource(R.drawable.ic_cell_battery_saving);
        EnergyProfileAdapter adapter = new EnergyProfileAdapter(deviceConfiguration);
        ListView listView = findViewById(R.id.listView);
        adapter.setOnProfileSelectedListener(new EnergyProfileAdapter.OnProfileSelectedListener() {
            @Override
            public void onProfileSelected() {
                int[] items = new int[]{
                        R.string.energy_profile_occasional_detailed,
                        R.string.energy_profile_usual_detailed,
                        R.string.energy_profile_frequent_detailed,
                        R.string.energy_profile_custom
                };
                actionMenu = showModalDialog(getString(R.string.choose_energy_profile), items, null, new MenuOptionsAdapter.OnOptionClickedListener() {
                    @Override
                    public void onOptionClicked(BottomSheetDialog dialog, int position) {
                        // The cases are the string resource ids from items, so position is
                        // compared against those ids.
                        switch (position) {
                            case R.string.energy_profile_custom:
                                // Choosing custom again replaces any existing custom profile with
                                // a new one.
                                deviceConfiguration.setEnergyProfile(new CustomEnergyProfile(1));
                                break;
                            case R.string.energy_profile_frequent_detailed:
                                deviceConfiguration.setEnergyProfile(new FrequentEnergyProfile());
                                break;
                            case R.string.energy_profile_occasional_detailed:
                                deviceConfiguration.setEnergyProfile(new OccasionalEnergyProfile());
                                break;
                            case R.string.energy_profile_usual_detailed:
                                deviceConfiguration.setEnergyProfile(new UsualEnergyProfile());
                                break;
                        }

                        // Every option, even one outside the cases, dismisses the menu, refreshes
                        // the adapter and rebuilds the fragment.
                        actionMenu.dismiss();
                        adapter.setDeviceConfiguration(deviceConfiguration);
                        updateFrameLayout();
                    }
                });
                actionMenu.show();
            }
        });
        listView.setAdapter(adapter);
        updateFrameLayout();
    }

    private void updateFrameLayout() {
        // The fragment type follows the profile class: a custom profile gets the editable
        // fragment, and every other profile gets the predefined one.
        if (deviceConfiguration.getEnergyProfile() instanceof CustomEnergyProfile) {
            fragment = new EnergyProfileCustomFragment();
            ((EnergyProfileCustomFragment) fragment).setOnTimeoutChangedListener(new EnergyProfileCustomFragment.OnTimeoutChangedListener() {
                @Override
                public void onTimeoutChanged(int minutes) {
                    EnergyProfile energyProfile = deviceConfiguration.getEnergyProfile();
                    // The type is checked again because the profile may have been replaced after
                    // this listener was set.
                    if (energyProfile instanceof CustomEnergyProfile) {
                        ((CustomEnergyProfile) energyProfile).setMinutes(minutes);
                    }
                }
            });
        } else fragment = new EnergyProfilePredefinedFragment();

        Bundle arguments = new Bundle();
        // The custom fragment's changes reach this activity only through the listener, not through
        // this argument.
        arguments.putSerializable("device_configuration", deviceConfiguration);
        fragment.setArguments(arguments);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                // Committed at once instead of queued, so the replace is done when the runnable
                // returns.
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        });
    }

    /**
     * Only the energy profile goes to the task; the configuration is returned to the caller only
     * after the task succeeds, and on failure the screen stays open and shows the error.
     */
    public void onApplyButton(View view) {
        EnergyProfileSettingsTask task = new EnergyProfileSettingsTask(this, getString(R.string.energy_profile_changing));
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                if (result.getException() != null) showMessage(result.getException().getMessage(), true);
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Update the device configuration and return to previous activity
                            Intent intent = new Intent();
                            intent.putExtra("device_configuration", deviceConfiguration);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });
        task.execute(deviceConfiguration.getEnergyProfile());
    }

    @Override
    public void onBackPressed(View v) {
        // No configuration is attached, so the caller receives none of the edits.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
