/*
 * Abstract base for logged operations, each carrying a type, a date, a UUID and a software id. The
 * constructor asks the subclass for its allowed types and throws if the given type is not among
 * them. That call runs before any subclass field is initialized, so getAllowedOperationTypes must
 * not depend on instance fields. Equality and hashing here use the type and the date.
 */
package com.belvovio.digitaldnang.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.belvovio.digitaldnang.Constants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public abstract class Operation implements Serializable {
	protected Constants.OperationType type;
	protected String softwareId;
	protected UUID uuid;
	protected Date date;

	protected Operation(Constants.OperationType type) throws Exception {
		if(this.getAllowedOperationTypes().contains(type)) {
			this.type = type;
		} else {
			throw new Exception("Type not valid");
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Unlike the constructor, this setter does not check the type against
	 * getAllowedOperationTypes.
	 */
	public void setType(Constants.OperationType type) {
		this.type = type;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String getSoftwareId() {
		return softwareId;
	}

	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}

	/**
	 * Formats the date day first with a 24-hour time, using the default locale; it throws if no
	 * date has been set.
	 */
	public String getDescriptionText() {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
		return df.format(date);
	}

	@Override
	public boolean equals(Object o){
		if (o instanceof Operation) {
			Operation op = (Operation) o;
			// Both this object's and the other object's type and date must be non-null for the
			// comparison to complete.
			return op.type.equals(this.type) && op.date.equals(this.date);
		}
		return false;
	}

	@Override
	public int hashCode(){
		return this.type.hashCode() + this.date.hashCode();
	}

	/**
	 * Groups types for display: SSLAUTH shows as "AUTH", both PIN operations show as "PIN", and
	 * every other type shows its enum name.
	 */
	public String getTypeName() {
		String name = this.type.name();
		switch (type) {
			case SSLAUTH:
				name = "AUTH";
				break;
			case CHANGEPIN:
			case UNLOCKPIN:
				name = "PIN";
				break;
			default:
				break;
		}
		return name;
	}

	public abstract Drawable getIcon();

	public abstract String getDisplayText();

	public abstract Bitmap getBitmapIcon();

	protected abstract Set<Constants.OperationType> getAllowedOperationTypes();

	public abstract String getDeviceName();

	public Constants.OperationType getType() {
		return type;
	}
}
