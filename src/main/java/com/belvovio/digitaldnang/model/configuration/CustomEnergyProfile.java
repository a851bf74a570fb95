/*
 * Energy profile whose minute count is set by the caller at construction or later through
 * setMinutes. Its display name is a fixed localized string read through the application context.
 */
package com.belvovio.digitaldnang.model.configuration;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

public class CustomEnergyProfile extends EnergyProfile {

    int minutes;

    public CustomEnergyProfile(int minutes) {
        this.minutes = minutes;
    }

    @Override
    public String getProfileName() {
        return DigitalDNAApplication.getAppContext().getString(R.string.energy_profile_custom);
    }

    @Override
    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
