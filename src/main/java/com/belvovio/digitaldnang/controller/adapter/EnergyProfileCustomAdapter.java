/*
 * Backs a two-row editor for the energy-profile timeout: row 0 is a stepper for the value and row
 * 1 shows the unit and asks the listener to choose another. The unit is persisted in
 * PreferencesManager as an enum ordinal and reloaded at every getView, so the preference, not the
 * field, decides what is shown. Values go out through onMinutesChanged in minutes, converted from
 * hours when that unit is active.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

import java.util.Locale;

public class EnergyProfileCustomAdapter extends BaseAdapter {

	private DeviceConfiguration deviceConfiguration;
	private OnSettingsChangeListener listener;
	private UNIT unit;

	public EnergyProfileCustomAdapter(final DeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

	public void setOnSettingsChangeListener(final OnSettingsChangeListener listener) {
		this.listener = listener;
	}

	public void setDeviceConfiguration(final DeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
		notifyDataSetChanged();
	}

	public void setUnit(final UNIT unit) {
		this.unit = unit;
		// Stored as the ordinal, so reordering UNIT would change how saved preferences are read
		// back.
		PreferencesManager.setTimeoutUnit(unit.ordinal());
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// The stored ordinal indexes UNIT.values() directly, so it must be 0 or 1.
		unit = UNIT.values()[PreferencesManager.getTimeoutUnit()];
		return (i == 0) ? getValueView(viewGroup) : getMeasureUnitView(viewGroup);
	}

	/**
	 * Inflates a new row on every call rather than reusing a recycled view.
	 */
	private View getValueView(ViewGroup viewGroup) {
		final Context context = DigitalDNAApplication.getAppContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.table_cell_title_stepper, viewGroup, false);

		final TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);

		// The displayed value is clamped: minutes to 1..720, hours to 1..12 after truncating
		// division; e.g. 90 minutes shows 1 hour, 30 minutes also shows 1 hour, and 800 minutes
		// shows 720 in minutes mode.
		int minutes = deviceConfiguration.getEnergyProfile().getMinutes();
		if (unit == UNIT.MINUTES) {
			tvTitle.setText(DigitalDNAApplication.getAppContext().getString(R.string.minutes));
			if (minutes < 1) minutes = 1;
			if (minutes > 720) minutes = 720;
		} else {
			tvTitle.setText(DigitalDNAApplication.getAppContext().getString(R.string.hours));
			minutes = minutes / 60;
			if (minutes < 1) minutes = 1;
			if (minutes > 12) minutes = 12;
		}

		final TextView tvStepperValue = (TextView) view.findViewById(R.id.cellStepperValue);
		tvStepperValue.setText(String.format(Locale.getDefault(), "%d", minutes));

		Button btnStepperDown = (Button) view.findViewById(R.id.cellStepperDown);
		btnStepperDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stepper's current value lives only in the text view and is parsed back on
				// each press; the configuration is not reread.
				String currentValStr = tvStepperValue.getText().toString();
				int currentVal = Integer.parseInt(currentValStr);
				// Floors at 1; e.g. 1 stays 1, and in hours mode a step from 3 to 2 reports 120
				// minutes.
				int newVal = (currentVal > 1) ? currentVal - 1 : 1;
				tvStepperValue.setText(String.format(Locale.getDefault(), "%d", newVal));

				if (listener != null) {
					listener.onMinutesChanged((UNIT.MINUTES != unit) ? newVal * 60 : newVal);
				}
			}
		});

		Button btnStepperUp = (Button) view.findViewById(R.id.cellStepperUp);
		btnStepperUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String currentValStr = tvStepperValue.getText().toString();
				int currentVal = Integer.parseInt(currentValStr);
				// The upper limit is 720 in minutes mode and 12 in hours mode; at the limit the
				// value stays and is still reported, e.g. 12 hours reports 720 minutes.
				int newVal = (UNIT.MINUTES == unit) ? 12 * 60 : 12;
				currentVal = (currentVal < newVal) ? currentVal + 1 : currentVal;
				tvStepperValue.setText(String.format(Locale.getDefault(), "%d", currentVal));

				if (listener != null) {
					listener.onMinutesChanged((UNIT.MINUTES != unit) ? currentVal * 60 : currentVal);
				}
			}
		});

		return view;
	}

	private View getMeasureUnitView(ViewGroup viewGroup) {
		final Context context = DigitalDNAApplication.getAppContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.table_cell_title_detail_more, viewGroup, false);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) listener.onUnitMeasureSelected();
			}
		});

		TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);
		tvTitle.setText(DigitalDNAApplication.getAppContext().getString(R.string.unit_of_measure));

		TextView tvDetail = (TextView) view.findViewById(R.id.cellDetail);
		// Any unit other than MINUTES is labelled as hours.
		if (unit == UNIT.MINUTES) {
			tvDetail.setText(DigitalDNAApplication.getAppContext().getString(R.string.minutes));
		} else {
			tvDetail.setText(DigitalDNAApplication.getAppContext().getString(R.string.hours));
		}

		return view;
	}

	public enum UNIT {

		MINUTES,

		HOURS

	}

	public interface OnSettingsChangeListener {

		void onMinutesChanged(final int minutes);

		void onUnitMeasureSelected();

	}

}
