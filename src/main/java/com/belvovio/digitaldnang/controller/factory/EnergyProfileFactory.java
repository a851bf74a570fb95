/*
 * Maps a timeout value to an EnergyProfile: three exact values select fixed profile classes, and
 * any other value, negatives included, builds a CustomEnergyProfile that carries the timeout.
 */
package com.belvovio.digitaldnang.controller.factory;

import com.belvovio.digitaldnang.model.configuration.CustomEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.EnergyProfile;
import com.belvovio.digitaldnang.model.configuration.FrequentEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.OccasionalEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.UsualEnergyProfile;

public class EnergyProfileFactory {
    public static EnergyProfile getEnergyProfile(int timeout){
        switch (timeout) {
            case 0: return new FrequentEnergyProfile();
            case 5 : return new OccasionalEnergyProfile();
            case 480 : return new UsualEnergyProfile();
            // Any unmatched value, such as 30, falls through to here.
            default: return new CustomEnergyProfile(timeout);
        }

    }
}
