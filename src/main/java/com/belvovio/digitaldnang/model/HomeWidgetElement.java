package com.belvovio.digitaldnang.model;

import android.graphics.drawable.Drawable;

/**
 * POJO for the home widget elements.
 */
public class HomeWidgetElement {
	/**
	 * Title and image are fixed after construction. Only subtitle and badge have setters.
	 */
	private String title;
	private String subtitle;
	private Drawable image;
	private int badge;
	private boolean isRemovable;

	/**
	 * Creates a new {@link HomeWidgetElement}.
	 * 
	 * @param title
	 *            the title
	 * @param subtitle
	 *            the subtitle
	 * @param image
	 *            the image
	 */
	public HomeWidgetElement(String title, String subtitle, Drawable image,
			int badge, boolean bLongClickable) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.image = image;
		this.badge = badge;
		// The bLongClickable argument is what isRemovable reports.
		this.isRemovable = bLongClickable;
	}

	/**
	 * Returns the element title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the element subtitle.
	 * 
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Returns the element's image.
	 * 
	 * @return the image
	 */
	public Drawable getImage() {
		return image;
	}

	public int getBadge() {
		return badge;
	}

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}
}
