/*
 * Device manager tile whose subtitle shows the name of the currently selected Bluetooth device,
 * read from preferences.
 */
package com.belvovio.digitaldnang.model.widget;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

public class DeviceManagerWidgetItem extends WidgetItem {
    public DeviceManagerWidgetItem() {
        super("device_manager",ACTIONS.DEVICE_MANAGER,"ic_device2",0,false,false,null);
    }

    @Override
    public String getSubtitle() {
        // Defaults to the "empty" string when no current device is stored.
        String subtitle = DigitalDNAApplication.getAppContext().getString(R.string.empty);
        BluetoothDeviceInfo device = PreferencesManager.getCurrentDevice();
        if(device!=null)
            subtitle = device.getName();
        return subtitle;
    }
}
