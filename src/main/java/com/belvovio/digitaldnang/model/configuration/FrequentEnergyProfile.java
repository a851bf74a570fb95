/*
 * Fixed energy profile that always reports zero minutes and takes its localized display name from
 * string resources through the application context.
 */
package com.belvovio.digitaldnang.model.configuration;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

public class FrequentEnergyProfile extends EnergyProfile {

    public FrequentEnergyProfile() {
    }

    @Override
    public String getProfileName() {
        return DigitalDNAApplication.getAppContext().getString(R.string.energy_profile_frequent);
    }

    @Override
    public int getMinutes() {
        return 0;
    }
}
