/*
 * Map tile whose subtitle states how long ago the last stored device location was taken, as a
 * rounded-up count of minutes, hours, days, weeks or months.
 */
package com.belvovio.digitaldnang.model.widget;

import android.content.Context;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.DeviceLocation;

import java.util.Date;

public class MapWidgetItem extends WidgetItem {
    public MapWidgetItem() {
        super("last_position",ACTIONS.VIEW_MAP,"ic_viewmap",0, false,false,null);
    }

    @Override
    public String getSubtitle() {
        return getMapDetailText();
    }

    private String getMapDetailText(){

        Context ctx = DigitalDNAApplication.getAppContext();

        DeviceLocation lastDeviceLocation = PreferencesManager.getLastLocation();

        // Kept as "now" when the fix is under a minute old or is dated in the future.
        String toReturn = ctx.getString(R.string.viewmap_now);

        long min = 0;

        if(lastDeviceLocation!=null) {

            Date now = new Date();

            // Treats getDate() as milliseconds, like Date.getTime(). Integer division truncates,
            // so 119 999 ms gives 1 minute.
            min = (now.getTime() - lastDeviceLocation.getDate()) / (60 * 1000);


            if (min > 0) {
                // Under an hour, minutes are shown exactly, singular only for 1.
                if (min < 60) {
                    toReturn = min + (min > 1 ? ctx.getString(R.string.viewmap_minutes_ago) : ctx.getString(R.string.viewmap_minute_ago));
                } else if ((min / 60) < 24) {
                    toReturn = (int) Math.ceil((double) min / 60) + ((int) Math.ceil((double) min / 60) > 1 ? ctx.getString(R.string.viewmap_hours_ago) : ctx.getString(R.string.viewmap_hour_ago));
                } else if ((min / 1440) < 7) {
                    toReturn = (int) Math.ceil((double) min / 1440) + ((int) Math.ceil((double) min / 1440) > 1 ? ctx.getString(R.string.viewmap_days_ago) : ctx.getString(R.string.viewmap_day_ago));
                } else if ((min / 10080) < 4) {
                    toReturn = (int) Math.ceil((double) min / 10080) + ((int) Math.ceil((double) min / 10080) > 1 ? ctx.getString(R.string.viewmap_weeks_ago) : ctx.getString(R.string.viewmap_week_ago));
                } else {
                    // A month here is 40 320 minutes, which is 4 weeks. Exactly 40 320 minutes
                    // shows 1 month, and 40 321 shows 2.
                    toReturn = (int) Math.ceil((double) min / 40320) + ((int) Math.ceil((double) min / 40320) > 1 ? ctx.getString(R.string.viewmap_months_ago) : ctx.getString(R.string.viewmap_month_ago));
                }
            }
        }else{
            // With no stored location the subtitle says it is not available, not "now".
            toReturn = ctx.getString(R.string.viewmap_not_available);
        }

        return toReturn;


    }
}
