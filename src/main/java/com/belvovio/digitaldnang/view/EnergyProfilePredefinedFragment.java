/*
 * Shows a description of the device's current energy profile, read from a serialized
 * DeviceConfiguration passed in the arguments under "device_configuration". The frequent
 * description is the default, and a UsualEnergyProfile or OccasionalEnergyProfile swaps in its own
 * text. Without that argument the text view keeps whatever the layout defines.
 */
package com.belvovio.digitaldnang.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.belvovio.digitaldnang.model.configuration.OccasionalEnergyProfile;
import com.belvovio.digitaldnang.model.configuration.UsualEnergyProfile;

public class EnergyProfilePredefinedFragment extends Fragment {

    public EnergyProfilePredefinedFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energyprofile_predefined, container, false);

        final TextView descTextView = (TextView)view.findViewById(R.id.descTextView);

        //Fragment Arguments
        Bundle args = getArguments();

        //Checking args
        if(args != null && args.containsKey("device_configuration")) {
            DeviceConfiguration deviceConfiguration = (DeviceConfiguration) args.getSerializable("device_configuration");
            // Default case: any profile that is neither usual nor occasional, including a null
            // profile since instanceof is false for null, gets the frequent description.
            int strId = R.string.energy_profile_frequent_description;

            if(deviceConfiguration.getEnergyProfile() instanceof UsualEnergyProfile)
                strId = R.string.energy_profile_usual_description;
            else if(deviceConfiguration.getEnergyProfile() instanceof OccasionalEnergyProfile)
                strId = R.string.energy_profile_occasional_description;

            // The string is resolved through the application context rather than the fragment's.
            descTextView.setText(DigitalDNAApplication.getAppContext().getString(strId));
        }

        return view;
    }
}
