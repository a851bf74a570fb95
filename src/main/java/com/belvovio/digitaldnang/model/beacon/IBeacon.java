package com.belvovio.digitaldnang.model.beacon;

import java.util.Locale;

/**
 * An iBeacon frame read from BLE advertising data: proximity UUID, major, minor, the calibrated
 * transmit power and the RSSI it was received with.
 */
public class IBeacon {

    public static final int PROXIMITY_UNKNOWN = 0;
    public static final int PROXIMITY_IMMEDIATE = 1;
    public static final int PROXIMITY_NEAR = 2;
    public static final int PROXIMITY_FAR = 3;

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;

    private IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Walks the advertising structures for manufacturer data (type 0xFF) of Apple (0x004C) with
     * the iBeacon header 02 15. Returns null when there is none.
     */
    public static IBeacon fromScanData(byte[] scanData, int rssi) {
        if (scanData == null) {
            return null;
        }
        int i = 0;
        // Each structure is a length byte, then that many bytes (type first).
        while (i + 1 < scanData.length) {
            int len = scanData[i] & 0xFF;
            if (len == 0 || i + len >= scanData.length) {
                break;
            }
            int type = scanData[i + 1] & 0xFF;
            int start = i + 2;
            if (type == 0xFF && len >= 26
                    && (scanData[start] & 0xFF) == 0x4C && scanData[start + 1] == 0x00
                    && scanData[start + 2] == 0x02 && scanData[start + 3] == 0x15) {
                int p = start + 4;
                StringBuilder hex = new StringBuilder();
                for (int j = 0; j < 16; j++) {
                    hex.append(String.format(Locale.US, "%02X", scanData[p + j] & 0xFF));
                }
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
                int major = ((scanData[p + 16] & 0xFF) << 8) | (scanData[p + 17] & 0xFF);
                int minor = ((scanData[p + 18] & 0xFF) << 8) | (scanData[p + 19] & 0xFF);
                int txPower = scanData[p + 20];
                return new IBeacon(uuid, major, minor, txPower, rssi);
            }
            i += len + 1;
        }
        return null;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Estimated distance in metres from the RSSI and the power calibrated at 1 m (log-distance
     * fit); -1 when unknown.
     */
    public double getAccuracy() {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /**
     * Proximity class of getAccuracy: under 0.5 m immediate, up to 4 m near, beyond far.
     */
    public int getProximity() {
        double accuracy = getAccuracy();
        if (accuracy < 0) {
            return PROXIMITY_UNKNOWN;
        }
        if (accuracy < 0.5) {
            return PROXIMITY_IMMEDIATE;
        }
        if (accuracy <= 4.0) {
            return PROXIMITY_NEAR;
        }
        return PROXIMITY_FAR;
    }
}
