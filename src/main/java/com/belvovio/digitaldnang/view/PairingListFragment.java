/*
 * Shows a name-sorted list of Bluetooth devices, lets the user pick one and reports the pick to a
 * listener when the next button is pressed. The host pushes devices through setDevices, which may
 * run before or after onCreateView because the adapter exists from construction and onCreateView
 * only attaches it to the list. Tapping a row stores selectedDevice and enables the button.
 * Pressing the button then passes selectedDevice to the listener given through setListener.
 */
package com.belvovio.digitaldnang.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.DeviceListAdapter;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PairingListFragment extends Fragment {

    /**
     * Callback for the host, fired only from the next button with the last tapped device.
     */
    interface PairingListFragmentListener {
        void onDeviceSelected(BluetoothDeviceInfo btDevice);
    }

    /**
     * Created with the fragment so setDevices can fill it before any view exists.
     */
    private DeviceListAdapter deviceListAdapter = new DeviceListAdapter();
    private ListView deviceList;
    private Button nextButton;

    private BluetoothDeviceInfo selectedDevice;

    private PairingListFragmentListener listener;


    public PairingListFragment() {
    }

    public void setDevices(List<BluetoothDeviceInfo> devices) {
        // Sorts the caller's list in place by getName; compareTo is case-sensitive, so "Zeta"
        // sorts before "alpha", and a null name throws.
        Collections.sort(devices, new Comparator<BluetoothDeviceInfo>() {
            @Override
            public int compare(BluetoothDeviceInfo first, BluetoothDeviceInfo second) {
                return first.getName().compareTo(second.getName());
            }
        });

        deviceListAdapter.setDevices(devices);

        // After a refresh, re-selects the previously tapped device, found through
        // BluetoothDeviceInfo's equals; skipped when the view is not built yet or nothing was
        // tapped.
        if (deviceList != null && selectedDevice != null) {
            int index = devices.indexOf(selectedDevice);
            if (index >= 0) {
                deviceList.requestFocusFromTouch();
                deviceList.setSelection(index);
            }
        }

    }


    public void setListener(PairingListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pairing_list, container, false);

        deviceList = (ListView) rootView.findViewById(R.id.deviceListView);
        nextButton = (Button) rootView.findViewById(R.id.nextButton);
        // Starts disabled so, in each new view, a press can only follow a row tap.
        nextButton.setEnabled(false);

        deviceList.setAdapter(deviceListAdapter);

        deviceList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                selectedDevice = (BluetoothDeviceInfo) deviceListAdapter.getItem(position);

                nextButton.setEnabled(true);
                // Switches to the enabled look; nothing here switches it back.
                nextButton.setBackgroundResource(R.drawable.button_style);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the press is ignored.
                if (listener != null) {
                    listener.onDeviceSelected(selectedDevice);
                }
            }
        });

        return rootView;
    }
}
