/*
 * Connects to one Bluetooth device and disconnects again as a round trip. Errors from both steps
 * are printed and swallowed, so any call with exactly one device returns an empty result.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;

public class SimpleConnectionTask extends CryptokiAsyncTask<BluetoothDevice, Void> {
    private static final String TAG = SimpleConnectionTask.class.getName();

    public SimpleConnectionTask(Activity context, String description) {
        super(context, description);
    }

    @Override
    protected AsyncTaskResult<Void> doInBackground(BluetoothDevice... params) {
        // Exactly one device is required; zero or several give an error result.
        if (params.length != 1) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }

        BTReaderWrapper mBluetoothDevice = new BTReaderWrapper(params[0]);

        try {
            Log.d(TAG, "Connecting device");
            mBluetoothDevice.connect();
            Log.d(TAG, "Connection OK");
        } catch (DeviceException e) {
            e.printStackTrace();
        } finally {
            try {
                Log.d(TAG, "Disconnecting device");
                mBluetoothDevice.disconnect();
                Log.d(TAG, "Disconnection OK");
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }

        // The result carries no connection outcome, so the caller cannot tell whether the connect
        // succeeded.
        return new AsyncTaskResult<>();
    }
}
