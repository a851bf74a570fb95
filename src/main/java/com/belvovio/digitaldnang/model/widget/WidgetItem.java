/*
 * Serializable model for one dashboard tile. Each tile has an action, an optional URL, an icon
 * taken from either a bitmap thumbnail or a drawable resource name, a title resource name, a badge
 * and an optional counter. Subclasses override getTitle or getSubtitle for dynamic text. Equality
 * depends only on the action and URL, and isCounter depends on where the action sits in the
 * ACTIONS order.
 */
package com.belvovio.digitaldnang.model.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvovio.bit4browser.models.BitmapDataObject;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.io.Serializable;

public class WidgetItem implements Serializable {

    /**
     * Together with action, this field forms the tile's identity in equals and hashCode.
     */
    private String URL;
    private String drawableIdentifier;
    /**
     * When set, this takes precedence over drawableIdentifier in getDrawable.
     */
    private BitmapDataObject thumbnail;
    /**
     * This is a string resource name resolved on each getTitle call, not display text.
     */
    private String stringTitleResourceName;
    private String counter;
    private int badge;

    private boolean isCounter;
    private boolean isRemovable;
    private boolean isPhantom;

    private ACTIONS action;

    /**
     * Transient, so it is not serialized and is null again after deserialization until setView is
     * called.
     */
    private transient View view;


    /**
     * Two tiles are equal when their actions match and their URLs are both null or equal strings.
     * Title, icon, badge and flags are ignored, so two BOOKMARK tiles with the same URL are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;

        if (obj != null) {
            if (obj instanceof WidgetItem) {
                WidgetItem other = (WidgetItem) obj;
                if(this.action == other.action){
                    if(((this.URL!=null)&&(other.URL!=null)&&(this.URL.equals(other.URL)))||((this.URL==null)&&(other.URL==null)))
                        eq = true;
                }
            }
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Hashes the same action and URL that equals compares, with a null URL taken as "". Tiles
        // that are equal therefore hash alike.
        return (this.action.name()+"|"+(this.URL==null?"":this.URL)).hashCode();
    }


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The count is stored as text and read back by getCounterNumber.
     */
    public void setCounterNumber(int i) {
        this.counter = String.valueOf(i);
    }

    public boolean isCounter() {
        return isCounter;
    }

    public String getCounterNumber() {
        return counter;
    }

    /**
     * Declaration order is relied on. Every constant from COUNT_ALL_SIGNATURES (ordinal 14)
     * onwards marks a counter. The groups 14–17, 18–21 and 22 are addressed by offset, so
     * inserting or moving constants changes which actions those offsets reach.
     */
    public enum ACTIONS {
        SIGN, VERIFY, DEVICE_MANAGER, HISTORY, VIEW_MAP, WEB_SERVICES, SETTINGS, FINDME, INFO, BOOKMARK, OTP, BATTERY, TIMESTAMP, GENERATE_OTP,
        COUNT_ALL_SIGNATURES, COUNT_PADES_SIGN, COUNT_CADES_SIGN, COUNT_XADES_SIGN,
        COUNT_ALL_SIGN_TYPES, COUNT_PDF, COUNT_P7M, COUNT_XML,
        COUNT_ALL_AUTH;

        /**
         * Adds idx to the first ordinal of the type's group and keeps the result only if it stays
         * inside that group. For example, type 0 with idx 2 gives COUNT_CADES_SIGN (16). Type 1
         * with idx 4 would reach 22, which is past its group, so it returns null. Type 2 with idx
         * 1 is past the last value, and any type other than 0–2 also returns null.
         */
        public static ACTIONS getWidgetCounterAction(int type, int idx) {

            ACTIONS[] vals = ACTIONS.values();

            switch (type) {
                case 0:
                    //Signature
                    if(idx+ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal()<vals.length && idx+ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal() < ACTIONS.valueOf("COUNT_ALL_SIGN_TYPES").ordinal())
                        return vals[idx+ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal()];
                    break;
                case 1:
                    //sign type
                    if(idx+ACTIONS.valueOf("COUNT_ALL_SIGN_TYPES").ordinal()<vals.length && idx+ACTIONS.valueOf("COUNT_ALL_SIGN_TYPES").ordinal() < ACTIONS.valueOf("COUNT_ALL_AUTH").ordinal())
                        return vals[idx+ACTIONS.valueOf("COUNT_ALL_SIGN_TYPES").ordinal()];
                    break;
                case 2:
                    //authentication
                    if(idx+ACTIONS.valueOf("COUNT_ALL_AUTH").ordinal()<vals.length)
                        return vals[idx+ACTIONS.valueOf("COUNT_ALL_AUTH").ordinal()];
                    break;
            }
            return null;
        }
    }

    public ACTIONS getAssignedAction() {
        return action;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public String getTitle() {
        int id = DigitalDNAApplication.getAppContext().getResources().getIdentifier(stringTitleResourceName, "string", DigitalDNAApplication.getAppContext().getPackageName());
        return DigitalDNAApplication.getAppContext().getString(id);
    }

    public void setTitle(String title) {
        this.stringTitleResourceName = title;
    }

    /**
     * Empty by default. Subclasses override this to show live data.
     */
    public String getSubtitle() {
        return DigitalDNAApplication.getAppContext().getString(R.string.empty);
    }


    public boolean isRemovable() {
        return isRemovable;
    }

    public void setBadge(int i) {
        this.badge = i;
    }

    public boolean isPhantom() {
        return isPhantom;
    }

    public int getBadge() {
        return badge;
    }



    /**
     * If no thumbnail is set, the icon name is resolved as a drawable resource of this package at
     * call time.
     */
    public Drawable getDrawable() {
        if (thumbnail != null)
            return new BitmapDrawable(DigitalDNAApplication.getAppContext().getResources(), thumbnail.getCurrentImage());
        else {
            int id = DigitalDNAApplication.getAppContext().getResources().getIdentifier(drawableIdentifier, "drawable", DigitalDNAApplication.getAppContext().getPackageName());
            return DigitalDNAApplication.getAppContext().getDrawable(id);
        }
    }

    public void setDrawable(String drawableIdentifier) {
        this.drawableIdentifier = drawableIdentifier;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public boolean isBookmark(){
        // Both conditions must hold, so only removable tiles that have a URL count as bookmarks.
        return this.URL!=null & this.isRemovable;
    }

    /**
     * isCounter is true for ordinals of 14 and above. For example, COUNT_PDF (19) gives true and
     * GENERATE_OTP (13) gives false.
     */
    public WidgetItem(String title, ACTIONS action, String drawableIdentifier, int badge, boolean isRemovable, boolean isPhantom, String url) {
        this.URL = url;
        this.stringTitleResourceName = title;
        this.drawableIdentifier = drawableIdentifier;
        this.action = action;
        this.isCounter = (action.ordinal()>=ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal());
        this.badge = badge;
        this.isRemovable = isRemovable;
        this.isPhantom = isPhantom;
    }
    /**
     * This constructor has no icon: drawableIdentifier and thumbnail are both left null.
     */
    public WidgetItem(String title, ACTIONS action, int badge, boolean isRemovable, boolean isPhantom, String url) {
        this.URL = url;
        this.stringTitleResourceName = title;
        this.drawableIdentifier = null;
        this.action = action;
        this.isCounter = (action.ordinal()>=ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal());
        this.badge = badge;
        this.isRemovable = isRemovable;
        this.isPhantom = isPhantom;
    }
    /**
     * The bitmap is wrapped in a BitmapDataObject, which getDrawable later renders through
     * getCurrentImage. No drawable name is stored.
     */
    public WidgetItem(String title, ACTIONS action, Bitmap thumbnail, int badge, boolean isRemovable, boolean isPhantom, String url) {
        this.URL = url;
        this.stringTitleResourceName = title;
        this.thumbnail = new BitmapDataObject(thumbnail);
        this.action = action;
        this.isCounter = (action.ordinal()>=ACTIONS.valueOf("COUNT_ALL_SIGNATURES").ordinal());
        this.badge = badge;
        this.isRemovable = isRemovable;
        this.isPhantom = isPhantom;
    }

}
