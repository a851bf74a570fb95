/*
 * Energy profile whose display name is a localized string read through the application context and
 * whose getMinutes value is 5.
 */
package com.belvovio.digitaldnang.model.configuration;

import android.content.Context;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

public class OccasionalEnergyProfile extends EnergyProfile {
    @Override
    public String getProfileName() {
        Context ctx = DigitalDNAApplication.getAppContext();
        return ctx.getString(R.string.energy_profile_occasional);
    }



    /**
     * Fixed at 5, the short counterpart to the 480 returned by the usual profile.
     */
    @Override
    public int getMinutes() {
        return 5;
    }
}
