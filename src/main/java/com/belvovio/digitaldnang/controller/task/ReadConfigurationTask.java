/*
 * Reads a DeviceConfiguration from the reachable key over BTReaderWrapper. Each failure is
 * returned inside the AsyncTaskResult rather than thrown.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

/**
 * Reads the configuration of the paired key: battery, alarms, audio options and energy profile.
 * Fails with DEVICE_NOT_FOUND when the key is not reachable.
 */
public class ReadConfigurationTask extends CryptokiAsyncTask<Void, DeviceConfiguration> {

    public ReadConfigurationTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<DeviceConfiguration> doInBackground(Void... params) {
        BluetoothDevice device = BTReaderWrapper.getReachableDevice();
        // A null device means no key can be reached, so the task stops here with DEVICE_NOT_FOUND.
        if (device == null) {
            return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND));
        }
        try {
            // A new wrapper is built for each read. The configuration comes back as the value and
            // nothing is cached here.
            BTReaderWrapper reader = new BTReaderWrapper(device);
            return new AsyncTaskResult<>(reader.readConfiguration());
        } catch (DeviceException e) {
            // A device error is logged, then returned unchanged so the caller can tell its kind.
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
