/*
 * Background task that sends alarm settings to the bonded Bluetooth reader. It takes every
 * DeviceAlarm passed to execute as one list and opens a BTReaderWrapper on the bonded device. It
 * returns an empty result on success, or a result holding a DeviceException when no device is
 * bonded or the send fails.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;

import java.util.Arrays;

public class AlarmConfigurationTask extends CryptokiAsyncTask<DeviceAlarm, Void> {

    public AlarmConfigurationTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(DeviceAlarm... plugins) {
        BluetoothDevice device = BluetoothServiceManager.getInstance().getBondedDevice();
        if (device != null) {

            try {
                BTReaderWrapper reader = new BTReaderWrapper(device);
                // All the varargs are sent together in one call; passing none sends an empty list.
                reader.sendAlarmsConfiguration(Arrays.asList(plugins));
            } catch (DeviceException e) {
                // A send failure is both logged to the crash service and returned, so the
                // completion listener sees it.
                crashService.log(e);
                return new AsyncTaskResult<>(e);
            }

            return new AsyncTaskResult<>();
        } else {
            return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND));
        }
    }
}
