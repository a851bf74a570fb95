/*
 * Holds a page's title, url and bookmark flag, with an optional icon and thumbnail. Each bitmap is
 * wrapped in a BitmapDataObject so the whole element can be Java-serialized. Setters and the
 * four-argument constructor wrap a bitmap, and getters unwrap it; null stays null in both
 * directions. equals and hashCode use only the title and url.
 */
package com.belvovio.bit4browser.models;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A web page known to the browser: an opened tab, a homepage link or a bookmark. Two elements are
 * equal when they have the same title and url. An element without url is the homepage.
 */
public class WebTabElement implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    /**
     * Held as wrappers rather than as Bitmaps so that default serialization can write them.
     */
    private BitmapDataObject icon;
    private BitmapDataObject webThumbnail;
    private boolean bookmark;

    public WebTabElement(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public WebTabElement(String title, String url, Bitmap icon, boolean isBookmark) {
        this(title, url);
        this.icon = icon == null ? null : new BitmapDataObject(icon);
        this.bookmark = isBookmark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getIcon() {
        return icon == null ? null : icon.getCurrentImage();
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon == null ? null : new BitmapDataObject(icon);
    }

    public Bitmap getWebThumbnail() {
        return webThumbnail == null ? null : webThumbnail.getCurrentImage();
    }

    public void setWebThumbnail(Bitmap webThumbnail) {
        this.webThumbnail = webThumbnail == null ? null : new BitmapDataObject(webThumbnail);
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    /** True for the homepage tab, the one that shows no web page. */
    public boolean isHomepage() {
        // Null, empty, or "about:blank" in any letter case counts as the homepage. For example,
        // "About:Blank" is the homepage, but " " is not.
        return url == null || url.isEmpty() || url.equalsIgnoreCase("about:blank");
    }

    @Override
    public WebTabElement clone() {
        try {
            // A shallow copy: the clone shares the bitmap wrappers with this element until a
            // setter replaces one.
            return (WebTabElement) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WebTabElement)) {
            return false;
        }
        WebTabElement other = (WebTabElement) o;
        // Bitmaps and the bookmark flag are ignored, so a bookmark and a tab with the same title
        // and url are equal.
        return equalStrings(title, other.title) && equalStrings(url, other.url);
    }

    private static boolean equalStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal elements get equal hashes.
        int result = title == null ? 0 : title.hashCode();
        return 31 * result + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return "WebTabElement{title='" + title + "', url='" + url + "', bookmark=" + bookmark + "}";
    }
}
