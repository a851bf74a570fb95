/*
 * Manages the app's BLE session with one key through BTReaderNG. connect opens an authenticated
 * link using the connection key stored for the current device. Every command goes through session,
 * which reconnects first if the link is missing or has dropped. Reads and writes translate between
 * the app's configuration objects and the key's byte frames: pairs of alarm blocks, a single byte
 * of audio flags and a three-byte energy frame. IOExceptions are logged and rethrown as
 * DeviceException with an error code for each operation. The static helpers look up the stored
 * current device and any pending connection for it without needing an instance.
 */
package com.belvovio.digitaldnang.controller.security;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.ble.melody_t;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.controller.exception.DeviceException;
import com.belvovio.digitaldnang.controller.manager.BluetoothServiceManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.configuration.AudioOptions;
import com.belvovio.digitaldnang.model.configuration.CustomEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.belvovio.digitaldnang.model.configuration.EnergyProfile;
import com.belvovio.digitaldnang.model.configuration.FrequentEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.OccasionalEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.UsualEnergyProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The app's side of the DigitalDNA Key's BLE link (BTReaderNG): opens the authenticated
 * connection with the key stored at pairing and turns the app's settings into the key's frames
 * and back. Every command connects first when needed. BLE failures become DeviceException.
 */
public class BTReaderWrapper {

    private static final String TAG = BTReaderWrapper.class.getName();
    /**
     * Passed to notifySignatureOk as the time to wait, five seconds.
     */
    private static final long NOTIFY_TIMEOUT_MS = 5000;

    // Audio option bits of the key.
    private static final int AUDIO_TURN_ON = 0x01;
    /**
     * Each option has its own bit, so they can be combined with OR: turn on plus end pairing gives
     * 0x09.
     */
    private static final int AUDIO_TURN_OFF = 0x02;
    private static final int AUDIO_START_PAIRING = 0x04;
    private static final int AUDIO_END_PAIRING = 0x08;

    // Energy profile types of the key.
    private static final int ENERGY_FREQUENT = 0;
    /**
     * Type codes sent as the first byte of the energy frame; a code read back outside 0 to 3 is
     * treated as frequent.
     */
    private static final int ENERGY_USUAL = 1;
    private static final int ENERGY_OCCASIONAL = 2;
    private static final int ENERGY_CUSTOM = 3;

    /**
     * May be null; connect and pair check it and report DEVICE_NOT_FOUND.
     */
    private final BluetoothDevice device;
    /**
     * Cached between commands; session replaces it when it is null or no longer connected.
     */
    private BTReaderNG connection;

    public BTReaderWrapper(BluetoothDevice device) {
        this.device = device;
    }

    private static Context context() {
        return DigitalDNAApplication.getAppContext();
    }

    /**
     * The bonded key seen by the scan or, failing that, the stored key while its link is open.
     */
    public static BluetoothDevice getReachableDevice() {
        // A bonded device reported by the scan takes priority over the stored one.
        BluetoothDevice bonded = BluetoothServiceManager.getInstance().getBondedDevice();
        if (bonded != null) {
            return bonded;
        }
        BluetoothDeviceInfo current = PreferencesManager.getCurrentDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The stored address must be well formed, and BTReaderNG must still hold a pending
        // connection under the stored name; otherwise null is returned and the key counts as
        // unreachable.
        if (current == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(current.getAddress())
                || BTReaderNG.getPendingConnection(current.getName()) == null) {
            return null;
        }
        // The address check above keeps getRemoteDevice, which rejects malformed addresses, from
        // throwing.
        return adapter.getRemoteDevice(current.getAddress());
    }

    /**
     * Opens the session, authenticated with the connection key stored for this device.
     */
    public void connect() throws DeviceException {
        if (device == null) {
            throw new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND);
        }
        try {
            // connectionKey is null unless this device is the stored current one, so any other
            // device is connected with no key.
            connection = BTReaderNG.connect(context(), deviceName(), device.getAddress(), connectionKey());
        } catch (IOException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.CONNECTION_FAILED);
        }
    }

    public void disconnect() throws DeviceException {
        // connection is cleared after disconnecting, so a second call does nothing.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Pairs with the key, which must be in pairing mode; returns its beacon ids and connection key.
     */
    public BTReaderNG.PairingInfo pair() throws DeviceException {
        if (device == null) {
            throw new DeviceException(DeviceException.ERROR.DEVICE_NOT_FOUND);
        }
        try {
            // No connection key is passed here; the key is part of the returned PairingInfo.
            return BTReaderNG.pair(context(), deviceName(), device.getAddress());
        } catch (IOException e) {
            Log.e(TAG, "pair: " + e.getMessage());
            // Any IOException during pairing is reported as DEVICE_NOT_PAIRED, whatever caused it.
            throw new DeviceException(DeviceException.ERROR.DEVICE_NOT_PAIRED);
        }
    }

    private BTReaderNG session() throws DeviceException {
        // A failed reconnect throws from connect here, so a command can fail with
        // CONNECTION_FAILED before it sends anything.
        if (connection == null || !connection.isConnected()) {
            connect();
        }
        return connection;
    }

    /**
     * The advertised name or, when the system has none cached, the stored name for this address.
     */
    private String deviceName() {
        if (device.getName() != null) {
            return device.getName();
        }
        // The device being paired is checked before the current one; a match must be on the exact
        // address.
        BluetoothDeviceInfo[] known = {PreferencesManager.getCurrentDeviceInPairing(), PreferencesManager.getCurrentDevice()};
        for (BluetoothDeviceInfo info : known) {
            if (info != null && device.getAddress().equals(info.getAddress())) {
                return info.getName();
            }
        }
        return null;
    }

    /**
     * The stored connection key when this is the current device, else none.
     */
    private byte[] connectionKey() {
        BluetoothDeviceInfo current = PreferencesManager.getCurrentDevice();
        // The address must match, so a key stored for one device is never sent to another.
        if (current != null && current.getAddress() != null && current.getAddress().equals(device.getAddress())) {
            return PreferencesManager.getBleKey();
        }
        return null;
    }

    /**
     * Battery word, alarms, audio options and energy profile of the key.
     */
    public DeviceConfiguration readConfiguration() throws DeviceException {
        BTReaderNG reader = session();
        try {
            DeviceConfiguration configuration = new DeviceConfiguration();
            configuration.setBatteryLevel(reader.readBatteryLevel());

            // Alarms arrive as start and end block pairs; the i + 1 bound drops an unpaired last
            // block, so 5 blocks give at most 2 alarms.
            byte[][] blocks = reader.readAlarms();
            List<DeviceAlarm> alarms = new ArrayList<>();
            for (int i = 0; i + 1 < blocks.length; i += 2) {
                DeviceAlarm alarm = DeviceAlarm.fromBytes(blocks[i], blocks[i + 1]);
                // Blocks that fromBytes cannot turn into an alarm return null and are skipped.
                if (alarm != null) {
                    alarms.add(alarm);
                }
            }
            configuration.setDeviceAlarms(alarms);

            // The mask treats the byte as unsigned; 0x05 turns on the turn-on and start-pairing
            // options and leaves the other two off.
            int audio = reader.readAudioOptions() & 0xFF;
            AudioOptions audioOptions = new AudioOptions();
            audioOptions.setTurnOnEnabled((audio & AUDIO_TURN_ON) != 0);
            audioOptions.setTurnOffEnabled((audio & AUDIO_TURN_OFF) != 0);
            audioOptions.setStartPairingEnabled((audio & AUDIO_START_PAIRING) != 0);
            audioOptions.setEndPairingEnabled((audio & AUDIO_END_PAIRING) != 0);
            configuration.setAudioOptions(audioOptions);

            configuration.setEnergyProfile(toEnergyProfile(reader.readEnergyProfile()));
            return configuration;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "readConfiguration: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.DEVICE_READ_CONFIGURATION_FAILED);
        }
    }

    /**
     * Writes the alarms as start and end blocks, replacing those on the key.
     */
    public void sendAlarmsConfiguration(List<DeviceAlarm> alarms) throws DeviceException {
        BTReaderNG reader = session();
        // Two blocks per alarm; an empty list sends zero blocks.
        byte[][] blocks = new byte[alarms.size() * 2][];
        for (int i = 0; i < alarms.size(); i++) {
            // Alarm i goes to blocks 2i (start) and 2i + 1 (end), the same layout
            // readConfiguration expects.
            blocks[2 * i] = alarms.get(i).toBytes(0);
            blocks[2 * i + 1] = alarms.get(i).toBytes(1);
        }
        try {
            reader.writeAlarms(blocks);
        } catch (IOException e) {
            Log.e(TAG, "sendAlarmsConfiguration: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.DEVICE_CONFIGURATION_FAILED);
        }
    }

    public void sendAudioOptions(AudioOptions options) throws DeviceException {
        BTReaderNG reader = session();
        // Only enabled options set their bit; turn on and start pairing give 0x05.
        int flags = (options.isTurnOnEnabled() ? AUDIO_TURN_ON : 0)
                | (options.isTurnOffEnabled() ? AUDIO_TURN_OFF : 0)
                | (options.isStartPairingEnabled() ? AUDIO_START_PAIRING : 0)
                | (options.isEndPairingEnabled() ? AUDIO_END_PAIRING : 0);
        try {
            reader.writeAudioOptions((byte) flags);
        } catch (IOException e) {
            Log.e(TAG, "sendAudioOptions: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.DEVICE_CONFIGURATION_FAILED);
        }
    }

    /**
     * Energy frame: profile type, then the minutes as a little-endian short.
     */
    public void sendEnergyProfile(EnergyProfile profile) throws DeviceException {
        BTReaderNG reader = session();
        int type;
        if (profile instanceof CustomEnergyProfile) {
            type = ENERGY_CUSTOM;
        } else if (profile instanceof UsualEnergyProfile) {
            type = ENERGY_USUAL;
        } else if (profile instanceof OccasionalEnergyProfile) {
            type = ENERGY_OCCASIONAL;
        } else {
            // Any profile that is not custom, usual or occasional is sent as frequent.
            type = ENERGY_FREQUENT;
        }
        int minutes = profile.getMinutes();
        try {
            // Minutes are sent low byte first: 300 (0x12C) becomes {type, 0x2C, 0x01}.
            reader.writeEnergyProfile(new byte[]{(byte) type, (byte) minutes, (byte) (minutes >> 8)});
        } catch (IOException e) {
            Log.e(TAG, "sendEnergyProfile: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.DEVICE_CONFIGURATION_FAILED);
        }
    }

    private static EnergyProfile toEnergyProfile(byte[] frame) {
        // Masking keeps the bytes from sign-extending; {3, 0x2C, 0x01} gives 300 minutes and a
        // custom profile.
        int minutes = (frame[1] & 0xFF) | ((frame[2] & 0xFF) << 8);
        // Only the custom profile keeps the minutes; the other types are built without them.
        switch (frame[0]) {
            case ENERGY_USUAL:
                return new UsualEnergyProfile();
            case ENERGY_OCCASIONAL:
                return new OccasionalEnergyProfile();
            case ENERGY_CUSTOM:
                return new CustomEnergyProfile(minutes);
            case ENERGY_FREQUENT:
            default:
                return new FrequentEnergyProfile();
        }
    }

    /**
     * Sends a melody to the key's buzzer; play rings it at once, with light and vibration if asked.
     */
    public void setMelody(melody_t melody, boolean play, boolean led, boolean vibrate) throws DeviceException {
        BTReaderNG reader = session();
        try {
            reader.setMelody(melody, play, led, vibrate);
        } catch (IOException e) {
            Log.e(TAG, "setMelody: " + e.getMessage());
            throw new DeviceException(DeviceException.ERROR.COMMAND_FAILED);
        }
    }

    /**
     * Tells the current key, when its link is open, that a signature was made.
     */
    public static void notifySignatureOk() throws IOException, InterruptedException, TimeoutException {
        // With no current device stored, nothing is sent.
        BluetoothDeviceInfo current = PreferencesManager.getCurrentDevice();
        if (current == null) {
            return;
        }
        // Only a pending connection that is still open is used, so no new connection is made; its
        // exceptions go to the caller.
        BTReaderNG link = BTReaderNG.getPendingConnection(current.getName());
        if (link != null && link.isConnected()) {
            link.notifySignatureOk(NOTIFY_TIMEOUT_MS);
        }
    }
}
