/*
 * Lists the power-on alarms held in the inherited deviceConfiguration, one row each with an alarm
 * icon, the start and end times as the title, and the weekday mask text as the subtitle. The count
 * and every row are read from the configuration's alarm list each time they are needed. Tapping a
 * row passes its index in that list to an optional listener.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;
import com.belvovio.digitaldnang.model.configuration.DeviceConfiguration;

import java.util.Locale;

public class PowerOnSchedulingListAdapter extends DeviceAbstractAdapter {

    public interface OnPowerOnSchedulingSelectListener {
        void onPowerOnSchedulingSelected(int index);
    }

    /**
     * Null until set; taps are then ignored.
     */
    private OnPowerOnSchedulingSelectListener listener;

    public PowerOnSchedulingListAdapter(DeviceConfiguration configuration){
        super(configuration);
    }

    /**
     * Set custom power on scheduling selected listener
     * @param listen - listener
     */
    public void setOnPowerOnSchedulingSelectListener(OnPowerOnSchedulingSelectListener listen){
        this.listener = listen;
    }


    @Override
    public int getCount() {
        // Read from the configuration's list on each call, so the count follows that list's
        // current size.
        return deviceConfiguration.getDeviceAlarms().size();
    }

    @Override
    public Object getItem(int position) {
        return deviceConfiguration.getDeviceAlarms().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        // A recycled row is reused; only new rows are inflated with the application context's
        // inflater.
        if(currentView == null){
            LayoutInflater vi = (LayoutInflater) DigitalDNAApplication.getAppContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            currentView = vi.inflate(R.layout.table_cell_image_title_subtitle_more, parent,false);
        }
        final DeviceAlarm deviceAlarm = deviceConfiguration.getDeviceAlarms().get(position);
        if(deviceAlarm != null){
            ImageView imageImage = currentView.findViewById(R.id.cellImage);
            imageImage.setImageResource(R.drawable.ic_cell_alarm);

            TextView titleLabel = currentView.findViewById(R.id.cellTitle);
            TextView subTitleLabel = currentView.findViewById(R.id.cellSubTitle);

            // The start and end times are joined by a single space.
            titleLabel.setText(String.format(Locale.getDefault(), "%s %s", deviceAlarm.getStartTime().toString(), deviceAlarm.getEndTime().toString()));
            subTitleLabel.setText(deviceAlarm.weekDayMaskToString());

            // Replaced on every bind, so a recycled row reports its current position and not the
            // one it was first created for.
            currentView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The index passed on is the position in getDeviceAlarms(). This fires once
                    // per tap on the row.
                    if(listener != null)
                        listener.onPowerOnSchedulingSelected(position);
                }
            });
        }

        return currentView;
    }
}
