/*
 * Widget tile for a browser bookmark. It uses the BOOKMARK action, a heart icon and the bookmark's
 * URL, and it is removable.
 */
package com.belvovio.digitaldnang.model.widget;

import com.belvovio.bit4browser.models.WebTabElement;

public class BookmarkWidgetItem extends WidgetItem {
    private String title;
    public BookmarkWidgetItem(WebTabElement bookmark) {
        // The "empty" resource name is never shown, because getTitle returns the bookmark's own
        // title instead.
        super("empty",ACTIONS.BOOKMARK,"ic_heart",0,true,false,bookmark.getUrl());
        this.title = bookmark.getTitle();

    }


    @Override
    public String getTitle() {
        return title;
    }


}
