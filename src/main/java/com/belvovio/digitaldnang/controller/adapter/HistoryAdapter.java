/*
 * Shows a list of Operation records as history rows, one row per list element. The adapter keeps
 * the caller's list and reads it on every call. updateDataSet swaps in a new list and asks the
 * bound list view to redraw. getView reuses a recycled row when one is passed in and fills it from
 * the Operation at that index. The device name is shown only when the show-all history preference
 * is on, and a timestamp badge marks operations whose type is a timestamp type.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.Operation;

import java.util.List;

public class HistoryAdapter<T extends Operation> extends BaseAdapter {
    /**
     * Holds the caller's list object itself, so later changes to that list show up at the next
     * redraw.
     */
    private List<T> history;
    private Activity context;

    public HistoryAdapter(Activity context, List<T> list) {
        this.context = context;
        this.history = list;
    }

    /**
     * Needs a non-null list, because getCount calls size() on it right away when the view redraws.
     */
    public void updateDataSet(List<T> list) {
        this.history = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.history.size();
    }

    public Object getItem(int position) {
        return this.history.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflation happens only for a new row; a recycled view already holds the
            // list_item_history layout. If no inflater service is available, null is returned.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            if (inflater == null) {
                return null;
            }
            view = inflater.inflate(R.layout.list_item_history, parent, false);
        }
        Operation operation = this.history.get(position);
        ((TextView) view.findViewById(R.id.history_type)).setText(operation.getTypeName());
        ((TextView) view.findViewById(R.id.history_name_textView)).setText(operation.getDisplayText());
        ((TextView) view.findViewById(R.id.history_description_textView)).setText(operation.getDescriptionText());
        // When the preference is off the device field is not written, so a recycled row keeps
        // whatever text its layout or last use left there.
        if (PreferencesManager.getHistoryShowAll()) {
            ((TextView) view.findViewById(R.id.device_textView)).setText(operation.getDeviceName());
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so a row with no badge takes no space for it.
        if (operation.getType().isTimestampType()) {
            view.findViewById(R.id.timestampBadge).setVisibility(0);
        } else {
            view.findViewById(R.id.timestampBadge).setVisibility(8);
        }
        return view;
    }
}
