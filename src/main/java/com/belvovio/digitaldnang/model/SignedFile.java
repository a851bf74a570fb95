/*
 * Represents a signed or timestamped file operation whose type must be one of the file-format
 * types that getAllowedOperationTypes returns. The constructor sets the date after the base type
 * check, and the file and its parent path are set later through setters. Icons are chosen by type
 * from app resources, as a Drawable or as a decoded Bitmap, with a generic image for types other
 * than P7M, PDF and XML. Display text is the file name, so a file must be set before
 * getDisplayText is called.
 */
package com.belvovio.digitaldnang.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class SignedFile extends Operation {

	private File file;

	private String parentFilePath;

	public String getParentFilePath() {
		return parentFilePath;
	}

	public void setParentFilePath(final String parentFilePath) {
		this.parentFilePath = parentFilePath;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SignedFile) {
			SignedFile f = (SignedFile) o;
			// The date is compared by value. The
			// file must be non-null and equal as well. hashCode comes from Operation (type plus
			// date).
			return (date == null ? f.date == null : date.equals(f.date)) && f.type == this.type
					&& file != null && file.equals(f.file);
		}
		return false;
	}

	/**
	 * The date may be null, and this class's equals treats two null dates as equal.
	 */
	public SignedFile(Constants.OperationType type, Date date) throws Exception {
		super(type);
		this.date = date;
	}

	/**
	 * Builds a new EnumSet on each call. It reads no instance fields, which matters because the
	 * base constructor calls it before this object's fields are set.
	 */
	protected Set<Constants.OperationType> getAllowedOperationTypes() {
		return EnumSet.of(
				Constants.OperationType.PDF,
				Constants.OperationType.P7M,
				Constants.OperationType.XML,
				Constants.OperationType.M7M,
				Constants.OperationType.TSD,
				Constants.OperationType.TSR,
				Constants.OperationType.TST
		);
	}

	/**
	 * Resolves the image through the application context, so that context must be available. M7M,
	 * TSD, TSR and TST fall through to the generic image.
	 */
	public Drawable getIcon() {
		switch (type) {
			case P7M:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.p7m);
			case PDF:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.pdf);
			case XML:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.xml);
			default:
				return DigitalDNAApplication.getAppContext().getResources().getDrawable(R.drawable.widget_image_background);
		}
	}

	public String getDisplayText() {
		return file.getName();
	}

	/**
	 * Uses the same type-to-resource mapping as getIcon, but decodes a new Bitmap on each call.
	 */
	public Bitmap getBitmapIcon() {
		int id;
		switch (type) {
			case P7M:
				id = R.drawable.p7m;
				break;
			case PDF:
				id = R.drawable.pdf;
				break;
			case XML:
				id = R.drawable.xml;
				break;
			default:
				id = R.drawable.widget_image_background;
				break;
		}
		Resources res = DigitalDNAApplication.getAppContext().getResources();
		return BitmapFactory.decodeResource(res, id);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * File operations carry no device, so this always returns null.
	 */
	@Override
	public String getDeviceName() {
		return null;
	}
}
