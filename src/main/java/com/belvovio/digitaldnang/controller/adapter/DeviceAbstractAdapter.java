/*
 * Base for adapters that render a DeviceConfiguration, held in a protected field that subclasses
 * read when binding rows.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.widget.BaseAdapter;

import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

public abstract class DeviceAbstractAdapter extends BaseAdapter {

	protected DeviceConfiguration deviceConfiguration;

	public DeviceAbstractAdapter(final DeviceConfiguration configuration) {
		// Calls the overridable setter, so a subclass override runs before the subclass
		// constructor body.
		this.setDeviceConfiguration(configuration);
	}

	public void setDeviceConfiguration(final DeviceConfiguration configuration) {
		this.deviceConfiguration = configuration;
		this.notifyDataSetChanged();
	}

}
