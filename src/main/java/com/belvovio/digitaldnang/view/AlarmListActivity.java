/*
 * Lists the power-on schedulings of a DeviceConfiguration received in the "device_configuration"
 * extra and lets the user add, modify or delete them. Tapping a row stores its position in
 * lastSelectedIndex and opens a bottom-sheet menu. Modify and add both start AlarmEditActivity for
 * a result. Delete removes the alarm locally and pushes the remaining list with
 * AlarmConfigurationTask, putting it back if the task reports an exception. A returned
 * configuration replaces the current one in onActivityResult, and back returns the configuration
 * with RESULT_CANCELED.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.controller.adapter.PowerOnSchedulingListAdapter;
import com.belvovio.digitaldnang.controller.task.AlarmConfigurationTask;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AlarmListActivity extends TaskActivity {

	private BottomSheetDialog actionMenu;
	private DeviceConfiguration deviceConfiguration;
	private PowerOnSchedulingListAdapter adapter;
	/**
	 * Shared by the row listener, the menu callback and showPowerOnSchedulingActivity; it must be
	 * set before the menu acts on it.
	 */
	private int lastSelectedIndex = 0;
	private Button addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_alarm_list);
		
		ImageView logoImageView = (ImageView) findViewById(R.id.header_image);
		logoImageView.setImageResource(R.drawable.ic_header_alarm);

		Intent intent = getIntent();
		deviceConfiguration = (DeviceConfiguration) intent.getSerializableExtra("device_configuration");

		ListView listView = (ListView) findViewById(R.id.poweron_list_view);

		adapter = new PowerOnSchedulingListAdapter(deviceConfiguration);
		adapter.setOnPowerOnSchedulingSelectListener(new PowerOnSchedulingListAdapter.OnPowerOnSchedulingSelectListener() {

			@Override
			public void onPowerOnSchedulingSelected(int position) {

				AlarmListActivity.this.lastSelectedIndex = position;

				// Menu option ids are string resource ids and are compared as such in the click
				// callback.
				final int[] menuID = new int[] { R.string.modify, R.string.delete };

				actionMenu = showModalDialog(getString(R.string.choose_action), menuID, null,
						new MenuOptionsAdapter.OnOptionClickedListener() {

							@Override
							public void onOptionClicked(BottomSheetDialog dialog, int id) {

								if (id == R.string.modify) {
									showPowerOnSchedulingActivity(true);
								} else if (id == R.string.delete) {

									// The alarm is fetched before removal and kept final so the
									// failure branch can add it back.
									final DeviceAlarm alarm = (DeviceAlarm) deviceConfiguration.getDeviceAlarms().get(
											lastSelectedIndex);
									deviceConfiguration.removeAlarm(alarm);

									AlarmConfigurationTask task = new AlarmConfigurationTask(
											AlarmListActivity.this, getString(R.string.device_alarm_editing));
									task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
										@Override
										public void taskCompleted(AsyncTaskResult result) {

											if (result.getException() != null) {
												deviceConfiguration.addAlarm(alarm);
												showMessage(result.getException().getMessage(), true);
											} else {
												adapter.setDeviceConfiguration(deviceConfiguration);
												updateUI();
											}

										}
									});
									task.execute(deviceConfiguration.getDeviceAlarms().toArray(
											new DeviceAlarm[deviceConfiguration.getDeviceAlarms().size()]));

								}
								
								// The menu is dismissed for either option, without waiting for the
								// delete task.
								actionMenu.dismiss();
								
							}
						});

				actionMenu.show();

			}
		});

		listView.setAdapter(adapter);

		View emptyTextView = findViewById(R.id.empty_text_view);
		listView.setEmptyView(emptyTextView);
		
		addButton = (Button)findViewById(R.id.addButton);
		
		updateUI();

	}

	public void onAddButton(View view) {
		showPowerOnSchedulingActivity(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Results that are not OK, or that lack the extra, are ignored, so a cancelled edit leaves
		// the list unchanged.
		if (intent != null && intent.hasExtra("device_configuration") && RESULT_OK == resultCode) {
			deviceConfiguration = (DeviceConfiguration) intent.getSerializableExtra("device_configuration");
			
			adapter.setDeviceConfiguration(deviceConfiguration);
			updateUI();
			
		}

	}

	/**
	 * Request code 136 marks an edit and 135 an add. onActivityResult does not check requestCode,
	 * so both are handled alike.
	 */
	private void showPowerOnSchedulingActivity(boolean edit) {

		DeviceAlarm alarm = null;
		int activityId = 0;

		Intent intent = new Intent(AlarmListActivity.this, AlarmEditActivity.class);
		intent.putExtra("device_configuration", deviceConfiguration);

		if (edit) {
			alarm = (DeviceAlarm) deviceConfiguration.getDeviceAlarms().get(lastSelectedIndex);
			activityId = 136;
			intent.setAction("edit");
			intent.putExtra("scheduling", alarm);
		} else {
			activityId = 135;
		}

		startActivityForResult(intent, activityId);
	}

	private void updateUI() {
		
		// at most two alarms can be configured
		addButton.setVisibility( deviceConfiguration.getDeviceAlarms().size() >= 2 ? View.INVISIBLE : View.VISIBLE );
		
	}
	
	/**
	 * Returns RESULT_CANCELED but still carries the configuration, since deletions made here have
	 * already been sent with the task.
	 */
	@Override
	public void onBackPressed( View view ){
		
		Intent intent = new Intent();
		intent.putExtra("device_configuration", deviceConfiguration);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}
