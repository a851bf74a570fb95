/*
 * Provides a single row showing the energy-profile title and the current configuration's profile
 * name, and signals an OnProfileSelectedListener when a touch on that row is released. The row has
 * no backing item, so getItem returns null; the profile name is read from the stored configuration
 * at each bind, which is why setDeviceConfiguration only needs to replace it and notify.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

public class EnergyProfileAdapter extends BaseAdapter {

	private DeviceConfiguration deviceConfiguration;
	private OnProfileSelectedListener listener;

	public EnergyProfileAdapter(final DeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

	/**
	 * Imposta il listener per la selezione del profilo di consumo
	 */
	public void setOnProfileSelectedListener(final OnProfileSelectedListener listener) {
		this.listener = listener;
	}

	public void setDeviceConfiguration(final DeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int i) {
		// Callers relying on getItem receive null for the single row; the listener callback
		// carries no data either.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		// Fixed at one, so getView is only asked for position 0.
		return 1;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final Context context = DigitalDNAApplication.getAppContext();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.table_cell_title_detail_more, viewGroup, false);
		}

		TextView tvTitle = (TextView) view.findViewById(R.id.cellTitle);
		TextView tvDetail = (TextView) view.findViewById(R.id.cellDetail);

		tvTitle.setText(context.getString(R.string.energy_profile));
		// Read through the configuration on every bind, so the detail reflects the last
		// configuration passed in.
		tvDetail.setText(deviceConfiguration.getEnergyProfile().getProfileName());

		// Called when a touch on the row is released. The down event is consumed so the row
		// receives the release, or a cancel if the list scrolls.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (listener != null && motionEvent.getActionMasked() == MotionEvent.ACTION_UP) listener.onProfileSelected();
				return motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
			}
		});

		return view;
	}

	public interface OnProfileSelectedListener {

		void onProfileSelected();

	}

}
