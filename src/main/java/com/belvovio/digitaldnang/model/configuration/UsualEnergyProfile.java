/*
 * Energy profile named from a localized string resource, with a getMinutes value of 480, which is
 * eight hours.
 */
package com.belvovio.digitaldnang.model.configuration;

import android.content.Context;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

public class UsualEnergyProfile extends EnergyProfile {
    @Override
    public String getProfileName() {
        Context ctx = DigitalDNAApplication.getAppContext();
        return ctx.getString(R.string.energy_profile_usual);
    }



    /**
     * 480 minutes = 8 × 60.
     */
    @Override
    public int getMinutes() {
        return 480;
    }
}
