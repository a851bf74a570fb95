package com.belvovio.digitaldnang.model;

import java.io.Serializable;

/**
 * POJO for Bluetooth devices.
 */
public class BluetoothDeviceInfo implements Serializable {
	private static final String TAG = "com.belvovio.digitaldnang.model.BluetoothDeviceInfo";
	private static final int SIGNAL_STRENGTH_1 = -75;
	private static final int SIGNAL_STRENGTH_2 = -85;
	private static final int SIGNAL_STRENGTH_3 = -90;

	public enum RSSILevel {
		NONE, LOW, MEDIUM, HIGH;
	}

	private String name;
	private String address;
	private int rssi;

	private boolean bPairing;

	/**
	 * Creates a new {@link BluetoothDeviceInfo}.
	 * 
	 * @param name
	 *            the device's name
	 * @param rssi
	 *            the device's RSSI
	 */
	public BluetoothDeviceInfo(String name, String address, int rssi,
			boolean pairing) {
		super();
		this.name = name;
		this.rssi = rssi;
		this.address = address;
		this.bPairing = pairing;
	}

	/**
	 * Creates a new {@link BluetoothDeviceInfo}.
	 * 
	 * @param name
	 *            the device's name
	 * @param rssi
	 *            the device's RSSI
	 */
	public BluetoothDeviceInfo(String name, String address, int rssi) {
		this(name, address, rssi, false);
	}

	/**
	 * Creates a new {@link BluetoothDeviceInfo}.
	 * 
	 * @param name
	 *            the device's name
	 */
	public BluetoothDeviceInfo(String name, String address) {
		// RSSI defaults to 0, which getRssiLevel reports as HIGH.
		this(name, address, 0, false);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		// Only an exact BluetoothDeviceInfo matches, never a subclass. Equality needs a non-null
		// name and address equal to the other's. RSSI and the pairing flag are ignored.
		if (o.getClass().equals(BluetoothDeviceInfo.class)) {
			if (name == null)
				return false;

			return name.equals(((BluetoothDeviceInfo) o).name)
					&& address != null
					&& address.equals(((BluetoothDeviceInfo) o).address);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. A null name or address contributes 0.
		return (name == null ? 0 : name.hashCode())
				+ (address == null ? 0 : address.hashCode());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public boolean isPairing() {
		return bPairing;
	}

	public void setPairing(boolean pairing) {
		this.bPairing = pairing;
	}

	/**
	 * Maps the RSSI to a level: -75 and above is HIGH, -85 to -76 MEDIUM, -90 to -86 LOW, anything
	 * below -90 NONE. For example, -80 gives MEDIUM and -95 gives NONE.
	 */
	public RSSILevel getRssiLevel() {
		RSSILevel l = RSSILevel.NONE;
		if (SIGNAL_STRENGTH_1 <= rssi)
			l = RSSILevel.HIGH;
		else if (SIGNAL_STRENGTH_2 <= rssi && rssi < SIGNAL_STRENGTH_1)
			l = RSSILevel.MEDIUM;
		else if (SIGNAL_STRENGTH_3 <= rssi && rssi < SIGNAL_STRENGTH_2)
			l = RSSILevel.LOW;
		return l;
	}
}
