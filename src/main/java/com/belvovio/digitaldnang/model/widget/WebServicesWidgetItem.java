/*
 * Web-service tile built from a JSON object. It reads "icon_bn", "url" and "name", and getString
 * throws JSONException if any key is missing.
 */
package com.belvovio.digitaldnang.model.widget;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServicesWidgetItem extends WidgetItem {
    private String title;
    public WebServicesWidgetItem(JSONObject webservice) throws JSONException {
        // The icon name goes to the drawable lookup, and the URL is part of equality.
        super("empty",ACTIONS.WEB_SERVICES,webservice.getString("icon_bn"),0,false,false,webservice.getString("url"));
        this.title = webservice.getString("name");

    }


    @Override
    public String getTitle() {
        return title;
    }


}
