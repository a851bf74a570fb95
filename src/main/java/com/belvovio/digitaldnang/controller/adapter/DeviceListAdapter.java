/*
 * Shows discovered Bluetooth devices, one row each with name, address and a signal-strength icon
 * chosen from the device's RSSI level. setDevices replaces the whole list under the list's monitor
 * and getView binds under the same monitor, so a row is never read from a half-replaced list.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private final List<BluetoothDeviceInfo> devices;

	public DeviceListAdapter() {
		devices = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int i) {
		return devices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View cellView, ViewGroup viewGroup) {
		synchronized (devices) {
			// Guards against a position the list no longer has, for example after setDevices
			// shrank it, returning null instead of indexing past the end.
			if (i >= devices.size()) {
				return null;
			}

			Context context = DigitalDNAApplication.getAppContext();
			if (cellView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cellView = inflater.inflate(R.layout.table_cell_device, viewGroup, false);
			}

			BluetoothDeviceInfo device = devices.get(i);

			TextView tvDeviceName = (TextView) cellView.findViewById(R.id.deviceName);
			TextView tvDeviceAddress = (TextView) cellView.findViewById(R.id.deviceAddress);
			ImageView ivRssiLevel = (ImageView) cellView.findViewById(R.id.rssiLevelImage);

			tvDeviceName.setText(device.getName());
			tvDeviceAddress.setText(device.getAddress());

			// LOW, MEDIUM and HIGH get their own bullets; any other level falls to the none icon.
			switch (device.getRssiLevel()) {
				case LOW:
					ivRssiLevel.setImageResource(R.drawable.ic_bullets_low);
					break;

				case MEDIUM:
					ivRssiLevel.setImageResource(R.drawable.ic_bullets_medium);
					break;

				case HIGH:
					ivRssiLevel.setImageResource(R.drawable.ic_bullets_high);
					break;

				default:
					ivRssiLevel.setImageResource(R.drawable.ic_bullets_none);
					break;
			}

			return cellView;
		}
	}

	/**
	 * Imposta le informazioni sui dispositivi bluetooth da inserire nelle righe della lista
	 */
	public void setDevices(final List<BluetoothDeviceInfo> newDevices) {
		synchronized (devices) {
			devices.clear();
			// Elements are copied into the adapter's own list, so the caller may reuse or change
			// its list afterwards.
			devices.addAll(newDevices);
		}
		notifyDataSetChanged();
	}
}
