/*
 * Stand-in for the DigitalDNA Key BLE library (com.belvovio.ble.BTReaderNG): instead of a radio
 * link it simulates one DigitalDNA Key that is always in range, so the app's pairing, key
 * settings, find-me and signing flows can run without the device.
 *
 * The simulated key answers to any device name starting with "DigitalDNA Key" and keeps its link
 * up, so getPendingConnection reports it as found and connected. Its own state (pairing key, iBeacon
 * major/minor, alarms, audio options, energy profile, last melody) is kept in memory and in a file
 * of the app's private files dir (ble_simulated_key.properties).
 */
package com.belvovio.ble;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

public class BTReaderNG {

    private static final String TAG = "BTReaderNG";

    /** Every DigitalDNA Key advertises a name with this prefix. */
    public static final String DEVICE_NAME_PREFIX = "DigitalDNA Key";
    /** Name and address the simulated key would advertise. */
    public static final String SIMULATED_DEVICE_NAME = "DigitalDNA Key 0001";
    public static final String SIMULATED_DEVICE_ADDRESS = "8C:00:00:00:00:01";
    /** Proximity UUID of the key's iBeacon frame. */
    public static final String BEACON_UUID = "B1741D00-D191-7A10-D9A0-000000000001";

    /** Alarm slots of the key: two alarms of two 5-byte blocks each. */
    private static final int ALARM_BLOCKS = 4;
    private static final int ALARM_BLOCK_SIZE = 5;
    /** Battery word: high byte charging flag, low byte level in percent. */
    private static final int BATTERY_LEVEL = 0x0050;
    private static final String FILE_NAME = "ble_simulated_key.properties";

    /**
     * What pairing hands to the phone: the key's iBeacon major/minor and the key that
     * authenticates later connections.
     */
    public static final class PairingInfo {
        public final int major;
        public final int minor;
        public final byte[] connectKey;

        PairingInfo(int major, int minor, byte[] connectKey) {
            this.major = major;
            this.minor = minor;
            this.connectKey = connectKey;
        }
    }

    private static BTReaderNG simulatedKey;

    private final Properties state = new Properties();
    private File stateFile;
    private boolean authenticated;
    private int signatureNotifications;

    private BTReaderNG() {
    }

    private static synchronized BTReaderNG key(Context context) {
        if (simulatedKey == null) {
            simulatedKey = new BTReaderNG();
        }
        if (context != null) {
            File f = new File(context.getApplicationContext() != null
                    ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), FILE_NAME);
            if (simulatedKey.stateFile != null && !f.equals(simulatedKey.stateFile)) {
                // Another app files dir (a new install): the key of that install.
                simulatedKey = new BTReaderNG();
            }
            if (simulatedKey.stateFile == null) {
                simulatedKey.load(f);
            }
        }
        return simulatedKey;
    }

    private static boolean isKeyName(String deviceName) {
        return deviceName != null && deviceName.startsWith(DEVICE_NAME_PREFIX);
    }

    /**
     * The open link to a device, or null. The simulated key is always in range, so any key name
     * gets its link.
     */
    public static BTReaderNG getPendingConnection(String deviceName) {
        return isKeyName(deviceName) ? key(null) : null;
    }

    public boolean isConnected() {
        return true;
    }

    /**
     * Pairs with a key in pairing mode: the key makes a new connection key and beacon ids and
     * forgets the previous phone.
     */
    public static PairingInfo pair(Context context, String deviceName, String address) throws IOException {
        if (!isKeyName(deviceName)) {
            throw new IOException("No DigitalDNA Key named " + deviceName);
        }
        BTReaderNG k = key(context);
        synchronized (k) {
            SecureRandom random = new SecureRandom();
            byte[] connectKey = new byte[16];
            random.nextBytes(connectKey);
            // 1..32767, so the ids survive the app's short storage.
            int major = 1 + random.nextInt(0x7FFE);
            int minor = 1 + random.nextInt(0x7FFE);
            k.state.setProperty("connectKey", Base64.encodeToString(connectKey, Base64.NO_WRAP));
            k.state.setProperty("major", String.valueOf(major));
            k.state.setProperty("minor", String.valueOf(minor));
            k.authenticated = false;
            k.save();
            return new PairingInfo(major, minor, connectKey.clone());
        }
    }

    /**
     * Opens an authenticated session with the key. A paired key accepts only its connection key.
     */
    public static BTReaderNG connect(Context context, String deviceName, String address, byte[] connectKey) throws IOException {
        if (!isKeyName(deviceName)) {
            throw new IOException("No DigitalDNA Key named " + deviceName);
        }
        BTReaderNG k = key(context);
        synchronized (k) {
            String stored = k.state.getProperty("connectKey");
            if (stored != null && (connectKey == null
                    || !Arrays.equals(Base64.decode(stored, Base64.NO_WRAP), connectKey))) {
                throw new IOException("Connection key rejected by " + deviceName);
            }
            k.authenticated = true;
            return k;
        }
    }

    /** Ends the authenticated session; the link itself stays up. */
    public synchronized void disconnect() {
        authenticated = false;
    }

    public synchronized int readBatteryLevel() throws IOException {
        requireSession();
        return BATTERY_LEVEL;
    }

    /** The alarm blocks in slot order; empty slots are all zero. */
    public synchronized byte[][] readAlarms() throws IOException {
        requireSession();
        byte[] all = bytes("alarms", ALARM_BLOCKS * ALARM_BLOCK_SIZE);
        byte[][] blocks = new byte[ALARM_BLOCKS][];
        for (int i = 0; i < ALARM_BLOCKS; i++) {
            blocks[i] = Arrays.copyOfRange(all, i * ALARM_BLOCK_SIZE, (i + 1) * ALARM_BLOCK_SIZE);
        }
        return blocks;
    }

    /** Replaces all alarm slots; unused slots are cleared. */
    public synchronized void writeAlarms(byte[][] blocks) throws IOException {
        requireSession();
        if (blocks.length > ALARM_BLOCKS) {
            throw new IOException("The key holds at most " + (ALARM_BLOCKS / 2) + " alarms");
        }
        byte[] all = new byte[ALARM_BLOCKS * ALARM_BLOCK_SIZE];
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] == null || blocks[i].length != ALARM_BLOCK_SIZE) {
                throw new IOException("Bad alarm block");
            }
            System.arraycopy(blocks[i], 0, all, i * ALARM_BLOCK_SIZE, ALARM_BLOCK_SIZE);
        }
        putBytes("alarms", all);
    }

    public synchronized byte readAudioOptions() throws IOException {
        requireSession();
        return (byte) Integer.parseInt(state.getProperty("audio", "0"));
    }

    public synchronized void writeAudioOptions(byte flags) throws IOException {
        requireSession();
        state.setProperty("audio", String.valueOf(flags & 0xFF));
        save();
    }

    /** Energy frame: profile type, then minutes as a little-endian short. */
    public synchronized byte[] readEnergyProfile() throws IOException {
        requireSession();
        return bytes("energy", 3);
    }

    public synchronized void writeEnergyProfile(byte[] frame) throws IOException {
        requireSession();
        if (frame == null || frame.length != 3) {
            throw new IOException("Bad energy profile frame");
        }
        putBytes("energy", frame);
    }

    /**
     * Stores the melody of the key's buzzer; play starts it at once (find me), led and vibrate
     * add the light and the vibration.
     */
    public synchronized void setMelody(melody_t melody, boolean play, boolean led, boolean vibrate) throws IOException {
        requireSession();
        if (melody == null) {
            throw new IOException("No melody");
        }
        putBytes("melody", melody.toBuffer());
        if (play) {
            Log.d(TAG, "Simulated key rings (led=" + led + ", vibrate=" + vibrate + ")");
        }
    }

    /**
     * Tells the key a signature was made (it blinks); waits for its acknowledgement.
     */
    public void notifySignatureOk(long timeoutMillis) throws IOException, InterruptedException, TimeoutException {
        if (timeoutMillis <= 0) {
            throw new TimeoutException("No acknowledgement from the key");
        }
        Thread.sleep(Math.min(20, timeoutMillis));
        synchronized (this) {
            signatureNotifications++;
        }
    }

    /**
     * The advertising payload of the simulated key (flags, iBeacon frame with its major/minor,
     * and the status byte whose bit 0 means pairing mode), for feeding a BLE scan.
     */
    public static byte[] getAdvertisingData(Context context, boolean pairingMode) {
        BTReaderNG k = key(context);
        int major, minor;
        synchronized (k) {
            major = Integer.parseInt(k.state.getProperty("major", "0"));
            minor = Integer.parseInt(k.state.getProperty("minor", "0"));
        }
        byte[] adv = new byte[33];
        int i = 0;
        adv[i++] = 2; adv[i++] = 0x01; adv[i++] = 0x06;
        adv[i++] = 0x1A; adv[i++] = (byte) 0xFF; adv[i++] = 0x4C; adv[i++] = 0x00; adv[i++] = 0x02; adv[i++] = 0x15;
        String hex = BEACON_UUID.replace("-", "");
        for (int j = 0; j < 16; j++) {
            adv[i++] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
        }
        adv[i++] = (byte) (major >> 8); adv[i++] = (byte) major;
        adv[i++] = (byte) (minor >> 8); adv[i++] = (byte) minor;
        adv[i++] = (byte) 0xC5;
        adv[i++] = 2; adv[i++] = (byte) 0xFF; adv[i] = (byte) (pairingMode ? 1 : 0);
        return adv;
    }

    private void requireSession() throws IOException {
        if (!authenticated) {
            throw new IOException("Not connected to the key");
        }
    }

    private byte[] bytes(String name, int size) {
        String v = state.getProperty(name);
        byte[] b = v == null ? new byte[0] : Base64.decode(v, Base64.NO_WRAP);
        return b.length == size ? b : Arrays.copyOf(b, size);
    }

    private void putBytes(String name, byte[] value) {
        state.setProperty(name, Base64.encodeToString(value, Base64.NO_WRAP));
        save();
    }

    private void load(File file) {
        stateFile = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            } catch (IOException e) {
                Log.e(TAG, "Cannot read the simulated key state: " + e.getMessage());
            }
        }
    }

    private void save() {
        if (stateFile == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(stateFile)) {
            state.store(out, "Simulated DigitalDNA Key (stand-in)");
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the simulated key state: " + e.getMessage());
        }
    }
}
