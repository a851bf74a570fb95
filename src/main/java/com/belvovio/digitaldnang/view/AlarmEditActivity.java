/*
 * Edits an existing power-on scheduling entry (DeviceAlarm), or creates a new one, for the
 * DeviceConfiguration passed in the "device_configuration" extra. With action "edit" and a
 * "scheduling" extra, the given alarm is loaded and first removed from the configuration.
 * Otherwise a new DeviceAlarm is used. Seven toggle buttons edit the weekday mask, and the list
 * adapter offers start and end times, each opened through TimePickerFragment. onAddButton
 * validates the alarm, adds it back and sends the full alarm array with AlarmConfigurationTask. On
 * success the updated configuration is returned with RESULT_OK; on failure the alarm is taken out
 * again and the error is shown.
 */
package com.belvovio.digitaldnang.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.PowerOnSchedulingAdapter;
import com.belvovio.digitaldnang.controller.task.AlarmConfigurationTask;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarmTime;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

import java.util.Calendar;

public class AlarmEditActivity extends TaskActivity {
	
	private DeviceAlarm deviceAlarm;
	private DeviceConfiguration deviceConfiguration;
	/**
	 * Index 0 is Monday through 6 Sunday. The same index is passed to isDayEnabled and
	 * setWeekDayMask, so button order and mask bit order must stay aligned.
	 */
	private ToggleButton[] weekDayButton = new ToggleButton[7];
	private TextView tvWeekDays;
	private PowerOnSchedulingAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_alarm_edit);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		deviceConfiguration = (DeviceConfiguration) intent.getSerializableExtra("device_configuration");
		
		// A null action, any other action, or a missing "scheduling" extra all fall back to a new
		// alarm, and the button keeps its add label.
		if( action == null || !action.equals("edit") || !intent.hasExtra("scheduling") ){
			deviceAlarm = new DeviceAlarm();
		}
		else {
			deviceAlarm = (DeviceAlarm) intent.getSerializableExtra("scheduling");
			// The alarm stays out of the configuration until onAddButton adds it again, so the
			// overlap check there compares it only with the other alarms.
			deviceConfiguration.removeAlarm(deviceAlarm);
			((Button)findViewById(R.id.addButton)).setText(R.string.modify);
		}
		
		ImageView logoImageView = (ImageView) findViewById(R.id.header_image);
		logoImageView.setImageResource(R.drawable.ic_header_alarm);
		
		weekDayButton[0] = (ToggleButton) findViewById(R.id.mondayButton);
		weekDayButton[1] = (ToggleButton) findViewById(R.id.tuesdayButton);
		weekDayButton[2] = (ToggleButton) findViewById(R.id.wednesdayButton);
		weekDayButton[3] = (ToggleButton) findViewById(R.id.thursdayButton);
		weekDayButton[4] = (ToggleButton) findViewById(R.id.fridayButton);
		weekDayButton[5] = (ToggleButton) findViewById(R.id.saturdayButton);
		weekDayButton[6] = (ToggleButton) findViewById(R.id.sundayButton);
			
		tvWeekDays = (TextView) findViewById(R.id.textWeekDays);
		tvWeekDays.setText( deviceAlarm.weekDayMaskToString() );
		
		// Buttons start from the alarm's current mask, so an edited alarm shows its saved days.
		for( int i = 0; i < weekDayButton.length; i++ ){
			weekDayButton[i].setChecked(deviceAlarm.isDayEnabled(i));
		}
		
		ListView lv = (ListView) findViewById(R.id.listView);
		
		adapter = new PowerOnSchedulingAdapter(deviceAlarm);
		adapter.setOnPowerOnIntervalSelectListener(new PowerOnSchedulingAdapter.OnPowerOnIntervalSelectListener() {
			
			@Override
			public void onStartTimeSelected() {
				showTimePicker(deviceAlarm.getStartTime(), new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {

						deviceAlarm.setStartTime(new DeviceAlarmTime(hour, minute));
						// The changed alarm is handed back to the adapter after each pick so the
						// list shows the new time.
						adapter.setDeviceAlarm(deviceAlarm);

					}
				});
			}
			
			@Override
			public void onEndTimeSelected() {
				showTimePicker(deviceAlarm.getEndTime(), new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {

						deviceAlarm.setEndTime(new DeviceAlarmTime(hour, minute));
						adapter.setDeviceAlarm(deviceAlarm);

					}
				});
			}
		});
		
		lv.setAdapter(adapter);
		
	}
	
	
	/**
	 * Checks run in order and stop at the first failure: no weekday selected, then an end time not
	 * strictly after the start, then an overlap with the remaining alarms. For example, start
	 * 08:00 and end 08:00 gives compareTo 0 and is rejected.
	 */
	public void onAddButton( View view ){
		
		if( deviceAlarm.getWeekDayMask() == 0 ){
			Toast.makeText(this, R.string.select_one_weekday_at_least, Toast.LENGTH_LONG).show();
		}
		else if( deviceAlarm.getEndTime().compareTo(deviceAlarm.getStartTime()) <= 0 ){
			Toast.makeText(this, R.string.endtime_after_starttime, Toast.LENGTH_LONG).show();
		}
		else if( deviceAlarm.isOverlapped( deviceConfiguration.getDeviceAlarms() ) ){
			Toast.makeText(this, R.string.overlapped_scheduling_interval, Toast.LENGTH_LONG).show();
		}
		else {
			
			// The alarm is added before the task starts so the array sent to the device includes
			// it.
			deviceConfiguration.addAlarm(deviceAlarm);
			
			AlarmConfigurationTask task = new AlarmConfigurationTask(this, getString(R.string.device_alarm_editing));
			task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
				@Override
				public void taskCompleted(AsyncTaskResult result) {
					
					if( result.getException() != null ){
						// Removing it again restores the configuration to its state before this
						// attempt, so a retry does not add the same alarm twice.
						deviceConfiguration.removeAlarm(deviceAlarm);
						showMessage( result.getException().getMessage(), true );
					}
					else {
						
						// Setting the result and finishing are posted through runOnUiThread.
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
			// The whole alarm list is sent, not only the edited entry, as an array sized to the
			// list.
			task.execute(deviceConfiguration.getDeviceAlarms().toArray(new DeviceAlarm[deviceConfiguration.getDeviceAlarms().size()]));
			
		}
		
	}
	
	
	public void onMondayButton( View view ){
		updateWeekDayTextView(0);
	}
	
	public void onTuesdayButton( View view ){
		updateWeekDayTextView(1);
	}
	
	public void onWednesdayButton( View view ){
		updateWeekDayTextView(2);
	}
	
	public void onThursdayButton( View view ){
		updateWeekDayTextView(3);
	}
	
	public void onFridayButton( View view ){
		updateWeekDayTextView(4);
	}
	
	public void onSaturdayButton( View view ){
		updateWeekDayTextView(5);
	}
	
	public void onSundayButton( View view ){
		updateWeekDayTextView(6);
	}
	
	
	/**
	 * Reads the toggle's checked state after the tap and writes that one mask bit, then refreshes
	 * the summary text. Tapping Wednesday, for example, updates index 2.
	 */
	private void updateWeekDayTextView(int weekDayIndex){
		
		deviceAlarm.setWeekDayMask( weekDayIndex, weekDayButton[weekDayIndex].isChecked() );
		tvWeekDays.setText( deviceAlarm.weekDayMaskToString() );
		
	}

	
	/**
	 * The current hour and minute go into the fragment arguments. The listener is set directly on
	 * the fragment instance, not passed through the bundle.
	 */
	private void showTimePicker(DeviceAlarmTime time, TimePickerDialog.OnTimeSetListener listener){
		
		DialogFragment newFragment = new TimePickerFragment();
		
		Bundle args = new Bundle();
		args.putInt("hour", time.getHour());
		args.putInt("minute", time.getMinute());
		newFragment.setArguments(args);
		
		((TimePickerFragment)newFragment).setOnTimeSetListener(listener);
		
	    newFragment.show(getSupportFragmentManager(), "timePicker");
	    
	}
	

	
	/**
	 * Static nested dialog fragment, so it holds no reference to the enclosing activity. It
	 * receives its callback through setOnTimeSetListener.
	 */
	public static class TimePickerFragment extends DialogFragment {
		
		private TimePickerDialog.OnTimeSetListener listener;
		
		public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener){
			this.listener = listener;
		}
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Bundle args = getArguments();
			
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour;
			int minute;
			
			// Each missing argument falls back separately to the current clock value.
			if( args.containsKey("hour") ){
				hour = args.getInt("hour");
			}
			else {
				hour = c.get(Calendar.HOUR_OF_DAY);
			}
			
			if( args.containsKey("minute") ){
				minute = args.getInt("minute");
			}
			else {
				minute = c.get(Calendar.MINUTE);
			}
		
			// The last argument true shows the picker in 24-hour format.
			return new TimePickerDialog(getActivity(), listener, hour, minute, true);
			
		}
		
		
	}

}
