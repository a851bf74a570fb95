/*
 * Sends one EnergyProfile to the key found by BTReaderWrapper.getReachableDevice. Argument errors,
 * an unreachable key and device errors all come back as exceptions inside the result.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.model.configuration.EnergyProfile;

/**
 * Writes one energy profile to the paired key. Success carries no value.
 */
public class EnergyProfileSettingsTask extends CryptokiAsyncTask<EnergyProfile, Void> {

    public EnergyProfileSettingsTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(EnergyProfile... profiles) {
        // Exactly one non-null profile is accepted; none, several or null gives an
        // IllegalArgumentException.
        if (profiles.length != 1 || profiles[0] == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        // No reachable key: the task fails with DEVICE_NOT_FOUND and no connection is attempted.
        BluetoothDevice device = BTReaderWrapper.getReachableDevice();
        if (device == null) {
            return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND));
        }
        try {
            BTReaderWrapper reader = new BTReaderWrapper(device);
            reader.sendEnergyProfile(profiles[0]);
        } catch (DeviceException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
        // An empty result with no exception marks success.
        return new AsyncTaskResult<>();
    }
}
