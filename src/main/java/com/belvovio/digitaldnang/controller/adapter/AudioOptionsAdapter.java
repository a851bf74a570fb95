/*
 * Backs a list of four audio switches, one per option label, whose checked state is read from the
 * current DeviceConfiguration's AudioOptions and whose taps are reported to an
 * OnOptionChangedListener. Row position is the key that ties together the label array,
 * isOptionEnabled and the click switch, so the three must keep the same order: 0 turn on, 1 turn
 * off, 2 start pairing, 3 end pairing. setDeviceConfiguration swaps the configuration and redraws
 * the rows.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.AudioOptions;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

public class AudioOptionsAdapter extends BaseAdapter {

	private DeviceConfiguration deviceConfiguration;
	private OnOptionChangedListener listener;
	/**
	 * Resolved once, when the class is initialised, from the application context, so the labels
	 * follow the locale in effect at that moment; the array order fixes each row's position.
	 */
	private static String[] options = {
		DigitalDNAApplication.getAppContext().getString(R.string.turn_on),
		DigitalDNAApplication.getAppContext().getString(R.string.turn_off),
		DigitalDNAApplication.getAppContext().getString(R.string.start_pairing),
		DigitalDNAApplication.getAppContext().getString(R.string.end_pairing) };

	public AudioOptionsAdapter(final DeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int i) {
		return options[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Context context = DigitalDNAApplication.getAppContext();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.table_cell_title_switch, viewGroup, false);
		}

		TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);
		tvTitle.setText(options[position]);

		final Switch sAudio = (Switch) view.findViewById(R.id.cellSwitch);
		// Setting the state in code does not fire the OnClickListener below, so rebinding a
		// recycled row never reports a change.
		sAudio.setChecked(isOptionEnabled(position));

		sAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The captured position picks the callback; the default branch serves position 3,
				// and the value reported is the switch state after the tap.
				switch (position) {
					case 0:
						listener.onPowerOnOptionChanged(sAudio.isChecked());
						break;

					case 1:
						listener.onPowerOffOptionChanged(sAudio.isChecked());
						break;

					case 2:
						listener.onStartParingOptionChanged(sAudio.isChecked());
						break;

					default:
						listener.onEndPairingOptionChanged(sAudio.isChecked());
						break;
				}
			}
		});

		return view;
	}

	public void setOnOptionChangedListener(final OnOptionChangedListener listener) {
		this.listener = listener;
	}

	public void setDeviceConfiguration(final DeviceConfiguration configuration) {
		this.deviceConfiguration = configuration;
		this.notifyDataSetChanged();
	}

	/**
	 * Positions outside 0..3 fall through the switch and read as disabled.
	 */
	private boolean isOptionEnabled(int option) {
		boolean isEnabled = false;
		AudioOptions audioOptions = deviceConfiguration.getAudioOptions();
		switch (option) {
			case 0:
				isEnabled = audioOptions.isTurnOnEnabled();
				break;

			case 1:
				isEnabled = audioOptions.isTurnOffEnabled();
				break;

			case 2:
				isEnabled = audioOptions.isStartPairingEnabled();
				break;

			case 3:
				isEnabled = audioOptions.isEndPairingEnabled();
				break;
		}

		return isEnabled;
	}

	public interface OnOptionChangedListener {

		void onPowerOnOptionChanged(boolean enabled);

		void onPowerOffOptionChanged(boolean enabled);

		void onStartParingOptionChanged(boolean enabled);

		void onEndPairingOptionChanged(boolean enabled);
	}

}
