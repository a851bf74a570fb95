/*
 * Inflates the custom energy-profile screen and, when the arguments hold a serialized
 * DeviceConfiguration under "device_configuration", fills its list with an
 * EnergyProfileCustomAdapter built from it. When the adapter asks for a unit, a bottom-sheet menu
 * offering minutes or hours is opened through the host TaskActivity, and the choice is passed back
 * to the adapter. Minute values reported by the adapter are forwarded to the listener set with
 * setOnTimeoutChangedListener, if there is one.
 */
package com.belvovio.digitaldnang.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.EnergyProfileCustomAdapter;
import com.belvovio.digitaldnang.controller.adapter.MenuOptionsAdapter;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EnergyProfileCustomFragment extends Fragment {
    public interface OnTimeoutChangedListener{
        void onTimeoutChanged(int minutes);
    }

    /**
     * May stay null; in that case minute changes from the adapter are dropped.
     */
    private OnTimeoutChangedListener listener;
    /**
     * Kept in a field so the click handler created inside the same call can dismiss the sheet
     * after it has been assigned.
     */
    private BottomSheetDialog actionMenu;
    public EnergyProfileCustomFragment() {}

    public void setOnTimeoutChangedListener(OnTimeoutChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energyprofile_custom, container, false);

        //Fragment Arguments
        Bundle args = getArguments();

        //Checking args
        if(args != null && args.containsKey("device_configuration")) {
            DeviceConfiguration deviceConfiguration = (DeviceConfiguration) args.getSerializable("device_configuration");

            ListView listView = (ListView) view.findViewById(R.id.listView);
            final EnergyProfileCustomAdapter adapter = new EnergyProfileCustomAdapter(deviceConfiguration);
            adapter.setOnSettingsChangeListener(new EnergyProfileCustomAdapter.OnSettingsChangeListener() {
                @Override
                public void onUnitMeasureSelected() {
                    int[] options = {
                        R.string.minutes,
                        R.string.hours
                    };

                    // The cast means the fragment must be hosted by a TaskActivity, or this throws
                    // ClassCastException when the unit row is used.
                    actionMenu = ((TaskActivity)getActivity()).showModalDialog(getString(R.string.choose_unit_of_measure), options, null, new MenuOptionsAdapter.OnOptionClickedListener() {
                        @Override
                        public void onOptionClicked(BottomSheetDialog dialog, int optionId) {
                            // Only the minutes option selects MINUTES; any other option id, hours
                            // included, selects HOURS.
                            adapter.setUnit((optionId == R.string.minutes) ? EnergyProfileCustomAdapter.UNIT.MINUTES : EnergyProfileCustomAdapter.UNIT.HOURS);
                            actionMenu.dismiss();
                        }
                    });
                    actionMenu.show();
                }

                @Override
                public void onMinutesChanged(int minutes) {
                    // No listener means the change is still kept by the adapter but nobody outside
                    // is told.
                    if(listener != null)
                        listener.onTimeoutChanged(minutes);
                }
            });
            // Without the arguments check passing, the list keeps no adapter and the screen shows
            // only the inflated layout.
            listView.setAdapter(adapter);

            final HTMLTextView messageTextView = (HTMLTextView)view.findViewById(R.id.message);
        }

        return view;
    }
}
