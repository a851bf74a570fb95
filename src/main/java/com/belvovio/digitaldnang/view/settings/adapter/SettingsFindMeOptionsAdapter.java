/*
 * Builds a three-row settings list for the find-me feature: two switch rows and one row showing
 * the chosen melody. Row labels are read once into a static array, while switch states and the
 * melody name are read from PreferencesManager on every bind. User actions are not saved here;
 * they go to the registered OnOptionChangedListener, which must be set before rows are tapped,
 * since each handler calls it directly.
 */
package com.belvovio.digitaldnang.view.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;

public class SettingsFindMeOptionsAdapter extends BaseAdapter {

    /**
     * Resolved once when the class loads and shared by every adapter instance; row positions 0, 1
     * and 2 below depend on this order.
     */
    private static String[] options = new String[]{
            DigitalDNAApplication.getAppContext().getString(R.string.find_your_smartphone),
            DigitalDNAApplication.getAppContext().getString(R.string.find_your_ddna_key),
            DigitalDNAApplication.getAppContext().getString(R.string.melody)
    };

    /**
     * Receives both switch changes and the melody-row tap.
     */
    private OnOptionChangedListener listener;

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps positions 0, 1 and 2 to their own view types, matching the layout getView picks by
        // position, so a recycled convertView is only reused for a row with the same layout.
        return Math.min(position, 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Context context = DigitalDNAApplication.getAppContext();

        // A layout is inflated only for a fresh view: position 0 uses
        // table_cell_title_subtitle_switch, position 1 uses table_cell_title_switch, and any
        // higher position uses table_cell_title_detail_more.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.table_cell_title_subtitle_switch;
            if (position == 1) {
                layout = R.layout.table_cell_title_switch;
            } else if (position > 1) {
                layout = R.layout.table_cell_title_detail_more;
            }
            convertView = inflater.inflate(layout, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.cellTitle)).setText(options[position]);
        // Positions 0 and 1 are switch rows; only position 0 sets a subtitle.
        if(position <= 1) {
            if(position == 0) {
                ((TextView) convertView.findViewById(R.id.cellSubTitle)).setText(R.string.device_battery_consumption);
            }
            final Switch switchOption = (Switch) convertView.findViewById(R.id.cellSwitch);
            // Nothing here writes the preference, so unless the listener saves the change, the
            // switch shows the stored value again the next time the row is bound.
            switchOption.setChecked(isOptionEnabled(position));
            // A new click listener replaces the old one on every bind, so a recycled view reports
            // the position it currently shows.
            switchOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            SettingsFindMeOptionsAdapter.this.listener.onFindSmartphoneOnOptionChanged(switchOption.isChecked());
                            break;
                        case 1:
                            SettingsFindMeOptionsAdapter.this.listener.onFindDigitalDNAKeyOptionChanged(switchOption.isChecked());
                            break;
                    }
                }
            });
        } else if(position == 2)  {
            ((TextView) convertView.findViewById(R.id.cellDetail)).setText(PreferencesManager.getFindMeMelody().getName());
            // Consumes the down event so the row receives the release, or a cancel if the list scrolls.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Melody selection fires when the touch is released, not when it is pressed.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        SettingsFindMeOptionsAdapter.this.listener.onFindMeSelected();
                    }
                    return event.getActionMasked() == MotionEvent.ACTION_DOWN;
                }
            });
        }

        return convertView;
    }

    public interface OnOptionChangedListener {
        void onFindSmartphoneOnOptionChanged(boolean value);
        void onFindDigitalDNAKeyOptionChanged(boolean value);
        void onFindMeSelected();
    }

    public void setOnOptionChangedListener(OnOptionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only positions 0 and 1 have a stored toggle; any other position reads as off.
     */
    private boolean isOptionEnabled(int position) {
        switch (position) {
            case 0:
                return PreferencesManager.getToggleStatusFindMeYourSmartphone();
            case 1:
                return PreferencesManager.getToggleStatusFindMeDigitalDNAKey();
        }

        return false;
    }

}
