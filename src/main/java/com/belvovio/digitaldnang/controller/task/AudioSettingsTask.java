/*
 * Background task that sends one AudioOptions object to the bonded Bluetooth reader through
 * BTReaderWrapper. It returns an empty result on success and a result holding an exception
 * otherwise.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.model.configuration.AudioOptions;

public class AudioSettingsTask extends CryptokiAsyncTask<AudioOptions, Void> {

    public AudioSettingsTask(Activity context, String message) {
        super(context, message);

    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(com.belvovio.digitaldnang.model.configuration.AudioOptions... options) {
        // Exactly one options object is required. Zero or several give an IllegalArgumentException
        // result without touching Bluetooth.
        if (options.length != 1) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        } else {
            BluetoothDevice device = BluetoothServiceManager.getInstance().getBondedDevice();
            // A missing bonded device is reported as DEVICE_NOT_FOUND in the result instead of
            // being thrown, so the caller handles it like any other failure.
            if (device != null) {

                try {
                    BTReaderWrapper reader = new BTReaderWrapper(device);
                    reader.sendAudioOptions(options[0]);
                } catch (DeviceException e) {
                    // The send failure is logged and also returned to the listener.
                    crashService.log(e);
                    return new AsyncTaskResult<>(e);
                }

                return new AsyncTaskResult<>();
            } else {
                return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND));
            }
        }
    }
}
