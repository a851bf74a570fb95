/*
 * Adapts a growing list of SupportItem objects to an AdapterView, using one row layout for every
 * item. getItemViewType splits rows by whether the item is a ButtonSupportItem. getView uses that
 * split to pick the label style, and button rows and plain rows are recycled separately.
 */
package com.belvovio.digitaldnang.view.support.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.view.support.models.ButtonSupportItem;
import com.belvovio.digitaldnang.view.support.models.SupportItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the support screen: an icon and a label. Button items (call, call me back, e-mail) are
 * shown as actions, in the accent colour and bold; the others as plain links.
 */
public class SupportOptionsAdapter extends BaseAdapter {

    private static final int TYPE_BUTTON = 0;
    private static final int TYPE_STANDARD = 1;

    private final Context context;
    private final List<SupportItem> items = new ArrayList<>();

    public SupportOptionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces: passing the same list twice shows each row twice.
     */
    public void addData(List<SupportItem> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SupportItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; since addData only appends, a row keeps its id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ButtonSupportItem ? TYPE_BUTTON : TYPE_STANDARD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when no recycled view is offered; attachToRoot is false because the
            // list attaches the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.table_cell_image_title_detail_more, parent, false);
        }
        SupportItem item = getItem(position);
        ImageView image = view.findViewById(R.id.cellImage);
        TextView title = view.findViewById(R.id.cellTitle);
        TextView detail = view.findViewById(R.id.cellDetail);

        image.setImageDrawable(item.getDrawable());
        title.setText(item.getLabelResId());
        // findViewById returns null if the layout has no cellDetail view; otherwise the detail is
        // always hidden.
        if (detail != null) {
            detail.setVisibility(View.GONE);
        }
        // Style is set in both branches, so no row keeps a typeface or colour from its earlier
        // use.
        if (getItemViewType(position) == TYPE_BUTTON) {
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            title.setTypeface(null, Typeface.NORMAL);
            title.setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
        }
        return view;
    }
}
