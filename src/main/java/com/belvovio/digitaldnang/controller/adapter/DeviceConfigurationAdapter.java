/*
 * Backs the three-row device settings menu (power-on alarms, energy profile, audio), each row
 * showing an icon, a title and a detail text, and routes taps to an OnClickItemListener by
 * position. Titles and icons are fixed per class, while the detail texts are rebuilt from the
 * configuration in setDeviceConfiguration, which the base constructor already calls once.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

import java.util.Locale;

public class DeviceConfigurationAdapter extends DeviceAbstractAdapter {

	private OnClickItemListener listener;
	private String[] details;
	private static String[] titles;
	private static int[] imageResources;

	public DeviceConfigurationAdapter(final DeviceConfiguration deviceConfiguration) {
		super(deviceConfiguration);
	}

	static {
		// Both arrays are index-aligned with each other and with the position switch in getView.
		Context context = DigitalDNAApplication.getAppContext();
		titles = new String[]{
			context.getString(R.string.turn_on),
			context.getString(R.string.energy_profile),
			context.getString(R.string.audio)
		};

		imageResources = new int[]{
			R.drawable.ic_cell_alarm,
			R.drawable.ic_cell_battery_saving,
			R.drawable.ic_cell_audio
		};
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int i) {
		return titles[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			final Context context = DigitalDNAApplication.getAppContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.table_cell_image_title_detail_more, viewGroup, false);
		}

		ImageView ivImage = (ImageView) view.findViewById(R.id.cellImage);
		TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);
		TextView tvDetail = (TextView) view.findViewById(R.id.cellDetail);

		ivImage.setImageResource(imageResources[position]);
		tvTitle.setText(titles[position]);
		tvDetail.setText(details[position]);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// Position 0 maps to the power-on interval, 1 to energy profile, 2 to audio;
					// any other position does nothing.
					switch (position) {
						case 0:
							listener.onPowerOnIntervalItem();
							break;

						case 1:
							listener.onEnergyProfileItem();
							break;

						case 2:
							listener.onAudioItem();
							break;
					}
				}
			}
		});

		return view;
	}

	@Override
	public void setDeviceConfiguration(final DeviceConfiguration deviceConfiguration) {
		// A fresh array on each call drops texts from the previous configuration; entry 0 is
		// filled only when alarms exist and entry 2 is not filled here.
		this.details = new String[3];

		Context context = DigitalDNAApplication.getAppContext();

		int alarmCount = deviceConfiguration.getDeviceAlarms().size();
		if (alarmCount > 0) {
			// For example 1 alarm gives "1 " plus the singular element string, and 3 alarms give
			// "3 " plus the plural one.
			details[0] = String.format(Locale.getDefault(), "%d %s", alarmCount, (alarmCount == 1) ? context.getString(R.string.element) : context.getString(R.string.elements));
		}

		details[1] = deviceConfiguration.getEnergyProfile().getProfileName();

		// Called last so the base class's notifyDataSetChanged redraws rows with the details just
		// built.
		super.setDeviceConfiguration(deviceConfiguration);
	}

	public void setOnClickItemListener(final OnClickItemListener listener) {
		this.listener = listener;
	}

	public interface OnClickItemListener {

		void onPowerOnIntervalItem();

		void onEnergyProfileItem();

		void onAudioItem();

	}

}
