/*
 * Represents a PIN change, PIN unlock or SSL authentication operation, stamped with the current
 * time when constructed. It adds a device name, an address, a free-text value and an optional
 * location. Display text and icon depend on the type: authentication shows the stored value, and
 * the PIN operations show a localized log string. Instances sort by date through compareTo, while
 * equality combines the device, the type and the date.
 */
package com.belvovio.digitaldnang.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

public class TokenOperation extends Operation  implements Serializable, Comparable<TokenOperation> {

	private String address;
	private String device;
	private double latitude;
	private double longitude;
	private String value;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public TokenOperation(Constants.OperationType type) throws Exception {
		super(type);
		// Two instances of the same type and device created within the same millisecond therefore
		// get equal dates and compare equal.
		date = Calendar.getInstance().getTime();
	}

	@Override
	public boolean equals(Object o){
		if (o instanceof TokenOperation) {
			TokenOperation op = (TokenOperation) o;
			// Reads the device through the other object's getDeviceName, so a null device on that
			// object throws, while a null device on this object only makes the result false.
			return op.getDeviceName().equals(this.device) && op.type.equals(this.type) && op.date.equals(this.date);
		}
		return false;
	}

	@Override
	public int hashCode(){
		// Device must be non-null here. Uses the same fields as equals.
		return this.device.hashCode() + this.type.hashCode() + this.date.hashCode();
	}

	protected Set<Constants.OperationType> getAllowedOperationTypes() {
		return EnumSet.of(
				Constants.OperationType.CHANGEPIN,
				Constants.OperationType.UNLOCKPIN,
				Constants.OperationType.SSLAUTH
		);
	}

	public Drawable getIcon() {
		switch (type) {
			case SSLAUTH:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.auth);
			case CHANGEPIN:
			case UNLOCKPIN:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.pin);
			default:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.widget_image_background);
		}
	}

	/**
	 * The switch has no default, so any type not handled here returns null.
	 */
	public String getDisplayText() {
		String s = null;
		switch(type) {
			case SSLAUTH:
				s = value;
				break;
			case CHANGEPIN:
				s = DigitalDNAApplication.getAppContext().getResources().getString(R.string.change_pin_log);
				break;
			case UNLOCKPIN:
				s = DigitalDNAApplication.getAppContext().getResources().getString(R.string.unlock_pin_log);
				break;
		}
		return s;
	}

	public String getDeviceName() {
		return device;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * No bitmap is provided for these operations, so callers always get null.
	 */
	public Bitmap getBitmapIcon() {
		return null;
	}

	/**
	 * Returns a boxed Double, and both coordinates stay 0.0 until setLocation receives a non-null
	 * location.
	 */
	public Double getLatitude() {
		return this.latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	/**
	 * A null location leaves the previous coordinates unchanged rather than clearing them.
	 */
	public void setLocation(Location location) {
		if (location != null) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
		}
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Orders by date only, earliest first. It ignores device and type, so it can return 0 for two
	 * objects that equals treats as different.
	 */
	@Override
	public int compareTo(TokenOperation another) {
		return date.compareTo(another.date);
	}
}
