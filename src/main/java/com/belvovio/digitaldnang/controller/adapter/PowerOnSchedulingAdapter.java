/*
 * Shows exactly two rows, the start and end times of one DeviceAlarm, and reports which row was
 * touched to an optional listener. setDeviceAlarm swaps the alarm and refreshes both rows, and
 * getView reads the current alarm each time a row is drawn.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.model.configuration.DeviceAlarm;

public class PowerOnSchedulingAdapter extends BaseAdapter {

    /**
     * Must be non-null whenever rows are drawn, since getView calls its getStartTime and
     * getEndTime.
     */
    private DeviceAlarm deviceAlarm;
    private OnPowerOnIntervalSelectListener listener;

    public interface OnPowerOnIntervalSelectListener {
        void onStartTimeSelected();
        void onEndTimeSelected();
    }

    public PowerOnSchedulingAdapter(DeviceAlarm deviceAlarm){
        super();
        this.deviceAlarm = deviceAlarm;
    }

    /**
     * Set Device Alarm
     */
    public void setDeviceAlarm(DeviceAlarm alarm){
        this.deviceAlarm = alarm;
        // Redraws both rows so they show the new alarm's times.
        notifyDataSetChanged();
    }

    /**
     * Set custom list listener item list
     * @param listen - listener
     */
    public void setOnPowerOnIntervalSelectListener(OnPowerOnIntervalSelectListener listen){
        // May be null or left unset; touches are then consumed without any callback.
        listener = listen;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        // A recycled row is reused as is; new rows are inflated with the application context's
        // inflater.
        if(currentView == null){
            LayoutInflater vi = (LayoutInflater) DigitalDNAApplication.getAppContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            currentView = vi.inflate(R.layout.table_cell_title_detail_more, parent, false);
        }

        TextView titleLabel = currentView.findViewById(R.id.cellTitle);
        // Position 0 is the start row; any other position, in practice 1, is the end row.
        titleLabel.setText(position == 0 ? R.string.start : R.string.end);

        TextView timeLabel = currentView.findViewById(R.id.cellDetail);
        timeLabel.setText(position == 0 ? this.deviceAlarm.getStartTime().toString() : this.deviceAlarm.getEndTime().toString());

        // Replaced on every getView call, so a recycled row's listener always carries its current
        // position.
        currentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs for every touch event delivered to the row; the callback fires only when the touch is lifted.
                // The down event is consumed so the row receives the lift, or a cancel if the list scrolls.
                if(PowerOnSchedulingAdapter.this.listener != null && event.getActionMasked() == MotionEvent.ACTION_UP)
                    if(position == 0) // start
                        PowerOnSchedulingAdapter.this.listener.onStartTimeSelected();
                    else // end
                        PowerOnSchedulingAdapter.this.listener.onEndTimeSelected();
                return event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });

        return currentView;
    }

    @Override
    public int getCount() {
        // Fixed at two rows, start and end, whatever the alarm holds.
        return 2; // start / end
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers get the times through the alarm they supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
