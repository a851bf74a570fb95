package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.BTReaderWrapper;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs the key being set up (the device in pairing, argument: its name) and stores what the key
 * hands over in the "deviceconfig" preferences: its iBeacon major and minor, and its connection
 * key under its address in device_connect_keys. The result is true once all is stored. The
 * device is the stored device in pairing (the argument, its name, may be null).
 */
public class PairingTask extends CryptokiAsyncTask<String, Boolean> {

    private static final String DEVICE_CONFIG_PREFERENCES_NAME = "deviceconfig";
    private static final String DEVICE_MAJOR = "device_major";
    private static final String DEVICE_MINOR = "device_minor";
    private static final String DEVICE_CONNECT_KEYS = "device_connect_keys";

    public PairingTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(String... params) {
        BluetoothDeviceInfo info = PreferencesManager.getCurrentDeviceInPairing();
        if (info == null) {
            info = PreferencesManager.getCurrentDevice();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (info == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(info.getAddress())) {
            return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND));
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(info.getAddress());
            BTReaderNG.PairingInfo pairing = new BTReaderWrapper(device).pair();
            return new AsyncTaskResult<>(savePairing(info.getAddress(), pairing));
        } catch (DeviceException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        } catch (JSONException e) {
            crashService.log(e);
            return new AsyncTaskResult<>(new DeviceException(DeviceException.ERROR.DEVICE_NOT_PAIRED));
        }
    }

    private boolean savePairing(String address, BTReaderNG.PairingInfo pairing) throws JSONException {
        SharedPreferences prefs = getContext().getApplicationContext()
                .getSharedPreferences(DEVICE_CONFIG_PREFERENCES_NAME, Context.MODE_PRIVATE);
        JSONObject keys = new JSONObject(prefs.getString(DEVICE_CONNECT_KEYS, "{}"));
        keys.put(address, Base64.encodeToString(pairing.connectKey, Base64.NO_WRAP));
        // Written at once: the next steps of the pairing read them back.
        return prefs.edit()
                .putInt(DEVICE_MAJOR, pairing.major)
                .putInt(DEVICE_MINOR, pairing.minor)
                .putString(DEVICE_CONNECT_KEYS, keys.toString())
                .commit();
    }
}
