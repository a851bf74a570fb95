/*
 * Keeps the home screen's widgets as numbered pages of fixed size (9 slots, or 20 on tablets) and
 * gives them to a grid as one flat list, where position p sits on page p / size at slot p % size.
 * Empty slots hold invisible placeholder widgets, so every page is padded to full size and the
 * flat arithmetic stays valid. The constructor loads the saved layout, builds defaults from the
 * raw links resource when none exists, and rebuilds the layout when the stored version is below
 * VERSION. addItem, deleteItem and swapItems change the pages, pad or drop them and report to the
 * OnItemChanged listener; adds and deletes also save the order through PreferencesManager. enqueue
 * and createFakePage stop at 10 pages.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.manager.WidgetCounterManager;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.model.widget.DeviceManagerWidgetItem;
import com.belvovio.digitaldnang.model.widget.HistoryWidgetItem;
import com.belvovio.digitaldnang.model.widget.MapWidgetItem;
import com.belvovio.digitaldnang.model.widget.WebServicesWidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGridViewAdapter extends BaseAdapter {
    /**
     * The saved grid is compared against this number; a stored version below it makes the
     * constructor rebuild the layout.
     */
    private static final int VERSION = 6;
    private final Activity context;
    /**
     * Holds action ordinals as Integer objects, so List.remove(Object) is used on it and not
     * remove(int index).
     */
    private List<Integer> disabledWidgets;
    /**
     * Page number to page contents; each page is expected to hold exactly numberOfItemsInPage
     * entries, with placeholders filling the gaps.
     */
    private Map<Integer, ArrayList<WidgetItem>> items;
    /**
     * Destination page of the last swapItems call; it stays -1 until a swap happens and is clamped
     * by removeFakePages.
     */
    private int lastItemPageDest = -1;
    private int numberOfItemsInPage;
    private OnItemChanged onItemChangedListener;

    public interface OnItemChanged {
        void onItemAdded(WidgetItem.ACTIONS actions, int page);

        void onItemRemoved(int page, Object item);
    }

    public void setOnItemChangedListener(OnItemChanged onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    public HomeGridViewAdapter(Activity activity) {
        this.context = activity;
        this.disabledWidgets = new ArrayList();
        boolean isTablet = GraphicsUtility.isTablet(activity);
        // Example: on a phone, flat position 13 is page 13 / 9 = 1, slot 13 % 9 = 4.
        this.numberOfItemsInPage = isTablet ? 20 : 9;
        this.items = PreferencesManager.getHomeWidgets();
        Map<Integer, ArrayList<WidgetItem>> map = this.items;
        if (map == null) {
            this.items = new LinkedHashMap();
            populateWithStandardHomeWidgets();
            // A new grid is of this version: its first saved order is kept, not rebuilt.
            PreferencesManager.setWidgetsHomeVersion(VERSION);
        } else if (VERSION > PreferencesManager.getWidgetsHomeVersion()) {
            // Rebuilds from defaults and keeps only the saved counter and bookmark widgets, then
            // saves the result straight away so the new layout survives even if nothing else
            // changes.
            repopulateHomeWidgetsAfterUpdate();
            saveWidgetOrder();
            PreferencesManager.setWidgetsHomeVersion(VERSION);
        }
        // Pads every page to full size; without this, a stored page shorter than
        // numberOfItemsInPage would break the page and slot arithmetic in getItem.
        fillUpItemsIfNeeded();
        notifyDataSetChanged();
    }

    /**
     * Counts slots in map order, placeholders included, so the result is a flat grid position.
     * Returns the first match, or -1 when no widget has the action.
     */
    public int getItemPosition(WidgetItem.ACTIONS actions) {
        int i = 0;
        for (ArrayList<WidgetItem> page : this.items.values()) {
            Iterator iterator = page.iterator();
            while (iterator.hasNext()) {
                if (((WidgetItem) iterator.next()).getAssignedAction().equals(actions)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public int getPageCount() {
        return this.items.size();
    }

    public void saveWidgetOrder() {
        PreferencesManager.saveHomeWidgets(this.items);
    }

    public void createFakePage() {
        // Adds nothing once 10 pages exist, the same cap that enqueue uses.
        if (this.items.size() >= 10) {
            return;
        }
        // The same placeholder instance fills every slot of the new page.
        WidgetItem createFakeItem = createFakeItem();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.numberOfItemsInPage; i++) {
            arrayList.add(createFakeItem);
        }
        this.items.put(Integer.valueOf(this.items.size()), arrayList);
        notifyDataSetChanged();
    }

    /**
     * Placeholders count too, so the grid shows every slot of every page.
     */
    public int getCount() {
        int i = 0;
        for (ArrayList<WidgetItem> page : this.items.values()) {
            i += page.size();
        }
        return i;
    }

    /**
     * Example: with 9 per page, position 20 reads page 2, slot 2.
     */
    public Object getItem(int position) {
        return this.items.get(calculatePageOf(position)).get(calculateRealIndex(position));
    }

    public long getItemId(int position) {
        // IDs are not stable; every slot reports 0.
        return 0;
    }

    /**
     * Searches again after each deletion because deleteItem shifts the positions that follow it;
     * it stops when no widget with the action is left.
     */
    public void removeWidgetsByAction(WidgetItem.ACTIONS actions) {
        while (true) {
            int itemPosition = getItemPosition(actions);
            int i = itemPosition;
            if (-1 != itemPosition) {
                deleteItem(i);
            } else {
                return;
            }
        }
    }

    /**
     * Removes only the widgets whose action, title and URL all match, searching again after each
     * deletion for the same reason as the single-argument version.
     */
    public void removeWidgetsByAction(WidgetItem.ACTIONS actions, String title, String url) {
        while (true) {
            int itemPosition = getItemPosition(actions, title, url);
            int i = itemPosition;
            if (-1 != itemPosition) {
                deleteItem(i);
            } else {
                return;
            }
        }
    }

    /**
     * Drops every page whose first slot is a placeholder. Because real widgets sit ahead of
     * placeholders, such a page holds none. The returned page is the last swap destination clamped
     * to the last page that still exists.
     */
    public int removeFakePages(boolean notify) {
        int i = -1;
        Iterator it = this.items.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int intValue = ((Integer) entry.getKey()).intValue();
            ArrayList arrayList = (ArrayList) entry.getValue();
            if (arrayList != null && ((WidgetItem) arrayList.get(0)).isPhantom()) {
                it.remove();
                // Only the first removed page that is not the last entry is recorded, because a
                // trailing page leaves no later pages to renumber.
                if (it.hasNext() && i == -1) {
                    i = intValue;
                }
            }
        }
        // Example: with pages 0, 1 and 2, where page 1 is empty, page 1 is removed and
        // performShift(1) moves page 2 to key 1, so the keys stay contiguous.
        if (i != -1) {
            performShift(i);
        }
        if (notify) {
            notifyDataSetChanged();
        }
        return Math.min(this.lastItemPageDest, this.items.size() - 1);
    }

    /**
     * Adds the item to the first page with a free slot in map order; otherwise it starts a new
     * page. When 10 pages already exist and all are full, the item is not added.
     */
    private void enqueue(WidgetItem widgetItem) {
        for (List arrayList : this.items.values()) {
            if (!widgetItem.equals(arrayList) && arrayList.size() < this.numberOfItemsInPage) {
                arrayList.add(widgetItem);
                return;
            }
        }
        if (this.items.size() < 10) {
            Map map = this.items;
            int size = map.size();
            ArrayList arrayList2 = new ArrayList();
            arrayList2.add(widgetItem);
            map.put(Integer.valueOf(size), arrayList2);
        }
    }

    private WidgetItem createFakeItem() {
        // Placeholders have action SIGN, so getItemPosition(SIGN) can match a placeholder slot as
        // well as the real sign widget.
        return new WidgetItem("fake", WidgetItem.ACTIONS.SIGN, "ic_action_more", 0, false, true, null);
    }

    /**
     * Pads each page with one shared placeholder up to numberOfItemsInPage. No page may be over
     * that size here, since a negative capacity makes the ArrayList constructor throw.
     */
    private void fillUpItemsIfNeeded() {
        WidgetItem createFakeItem = createFakeItem();
        for (List arrayList : this.items.values()) {
            int size = this.numberOfItemsInPage - arrayList.size();
            ArrayList arrayList2 = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                arrayList2.add(createFakeItem);
            }
            arrayList.addAll(arrayList2);
        }
    }

    /**
     * Moves page index + 1 to key index, then repeats for the pages after it, so each later page
     * moves down one key until a key is missing.
     */
    private void performShift(int index) {
        if (this.items.get(Integer.valueOf(index + 1)) != null) {
            ArrayList arrayList = this.items.get(index + 1);
            this.items.put(Integer.valueOf(index), arrayList);
            this.items.remove(Integer.valueOf(index + 1));
            performShift(index + 1);
        }
    }

    /**
     * Moves the widget at flat position oldPos to newPos and returns the flat position where it
     * ended up. The source page gets a placeholder appended to keep its size. Slots after the
     * insertion point on the destination page move right, and anything pushed past the page end
     * moves to the next page.
     */
    public int swapItems(int oldPos, int newPos) {
        int sourceIndex = calculateRealIndex(oldPos);
        int targetIndex = calculateRealIndex(newPos);
        int sourcePage = calculatePageOf(oldPos);
        this.lastItemPageDest = calculatePageOf(newPos);
        // The target is read before the source is changed, so it describes the slot as it was
        // before the move.
        WidgetItem targetItem = this.items.get(this.lastItemPageDest).get(targetIndex);
        WidgetItem movedItem = this.items.get(sourcePage)
                .remove(sourceIndex);
        WidgetItem phantom = createFakeItem();
        this.items.get(sourcePage).add(phantom);
        // Dropping onto a placeholder moves the widget to the first free slot of that page, so it
        // does not land after empty gaps.
        if (targetItem.isPhantom()) {
            targetIndex = getFirstAvailableSpotOf(this.lastItemPageDest);
        }
        this.items.get(this.lastItemPageDest)
                .add(targetIndex, movedItem);
        int page = this.lastItemPageDest;
        // Push overflowing items onto the following pages
        while (true) {
            // After the insert the page has one entry too many. A placeholder taken off the end is
            // thrown away. A real widget goes to the front of the next page, a new page is created
            // if needed, and the check repeats on that page.
            if (this.items.get(page).size() <= this.numberOfItemsInPage)
                break;
            ArrayList arrayList = this.items.get(page);
            WidgetItem item = (WidgetItem) arrayList.remove(arrayList.size() - 1);
            if (!item.isPhantom()) {
                page++;
                if (this.items.get(Integer.valueOf(page)) == null) {
                    this.items.put(Integer.valueOf(page), new ArrayList());
                }
                this.items.get(page).add(0, item);
            }
        }
        fillUpItemsIfNeeded();
        // Example: 9 per page, newPos 12 on a page with no gap gives page 1, slot 3, so 3 + 9 * 1
        // = 12 is returned.
        return targetIndex + (this.numberOfItemsInPage * this.lastItemPageDest);
    }

    public int calculatePageOf(int index) {
        return index / this.numberOfItemsInPage;
    }

    public int calculateRealIndex(int index) {
        return index % this.numberOfItemsInPage;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every call, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        if (inflater == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.home_grid_item, parent, false);
        ImageView actionImage = (ImageView) view.findViewById(R.id.actionImage);
        TextView counter = (TextView) view.findViewById(R.id.counter);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        TextView badge = (TextView) view.findViewById(R.id.badge);
        ImageView removeWidget = (ImageView) view.findViewById(R.id.removeWidget);
        TextView options = (TextView) view.findViewById(R.id.options);
        final WidgetItem widgetItem = (WidgetItem) getItem(position);
        // The view is stored on the widget so updateData can later change its subtitle in place.
        widgetItem.setView(view);
        if (!widgetItem.isPhantom()) {
            title.setText(widgetItem.getTitle());
            subtitle.setText(widgetItem.getSubtitle());
            badge.setText(String.valueOf(widgetItem.getBadge()));
            if (!widgetItem.isCounter()) {
                actionImage.setImageDrawable(widgetItem.getDrawable());
                String subtitleText = widgetItem.getSubtitle();
                // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE.
                subtitle.setVisibility(0);
                subtitle.setText(subtitleText);
            } else {
                actionImage.setVisibility(8);
                counter.setVisibility(0);
                // Counter widgets show a count that is read fresh from WidgetCounterManager each
                // time they are drawn. The action decides which count is used, and other actions
                // keep their current number.
                switch (widgetItem.getAssignedAction()) {
                    case COUNT_ALL_SIGNATURES:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getAllSignCount());
                        break;
                    case COUNT_PADES_SIGN:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getPAdESCount());
                        break;
                    case COUNT_CADES_SIGN:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getCAdESCount());
                        break;
                    case COUNT_XADES_SIGN:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getXAdESCount());
                        break;
                    case COUNT_ALL_SIGN_TYPES:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getAllValidationsCount());
                        break;
                    case COUNT_PDF:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getPDFValidationsCount());
                        break;
                    case COUNT_P7M:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getP7MValidationsCount());
                        break;
                    case COUNT_XML:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getXMLValidationsCount());
                        break;
                    case COUNT_ALL_AUTH:
                        widgetItem.setCounterNumber(WidgetCounterManager.getInstance().getClientAuthCount());
                        break;
                    default:
                        break;
                }
                counter.setText(widgetItem.getCounterNumber());
            }
            setMarquee(title);
            // A web-service widget that has a URL hides the standard icon area and shows its
            // drawable in the URL image view.
            if (widgetItem.getAssignedAction() == WidgetItem.ACTIONS.WEB_SERVICES && widgetItem.getURL() != null) {
                view.findViewById(R.id.actionIconLayout).setVisibility(4);
                ((ImageView) view.findViewById(R.id.actionURL)).setImageDrawable(widgetItem.getDrawable());
            }
            if (widgetItem.getBadge() > 0) {
                badge.setText(String.valueOf(widgetItem.getBadge()));
                badge.setVisibility(0);
            } else {
                badge.setVisibility(4);
            }
            // The options label is hidden for removable widgets and the find-me widget, unless the
            // action is BOOKMARK.
            if (widgetItem.isRemovable() || widgetItem.getAssignedAction().equals(WidgetItem.ACTIONS.FINDME)) {
                if (!widgetItem.getAssignedAction().equals(WidgetItem.ACTIONS.BOOKMARK)) {
                    options.setVisibility(4);
                }
                if (widgetItem.isRemovable()) {
                    removeWidget.setVisibility(0);
                    removeWidget.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The [NAME] placeholder in the confirmation string is replaced with
                            // the widget's title.
                            String message = HomeGridViewAdapter.this.context.getString(R.string.confirm_remove_widget)
                                    .replace("[NAME]", widgetItem.getTitle());
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeGridViewAdapter.this.context);
                            builder.setMessage(message);
                            builder.setPositiveButton(HomeGridViewAdapter.this.context.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes by the position captured when this view was
                                            // built, which holds as long as the grid has not
                                            // changed since then.
                                            HomeGridViewAdapter.this.deleteItem(position);
                                        }
                                    });
                            builder.setNegativeButton(HomeGridViewAdapter.this.context.getString(R.string.action_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.create().show();
                        }
                    });
                }
            }
            view.setVisibility(0);
        } else {
            // A placeholder stays in the layout but is INVISIBLE, so it keeps its place in the
            // grid.
            view.setVisibility(4);
        }
        setViewBackground(view);
        return view;
    }

    public void enableWidget(WidgetItem.ACTIONS actions, boolean enabled) {
        // The ordinal is removed first, so the list holds at most one entry per action, and it is
        // added back only when disabling.
        Integer valueOf = Integer.valueOf(actions.ordinal());
        this.disabledWidgets.remove(valueOf);
        if (!enabled) {
            this.disabledWidgets.add(valueOf);
        }
    }

    private void setMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Setting the repeat limit to -1 scrolls the marquee without end. Android runs a marquee
        // only on a single-line, selected TextView, which is why the other calls are needed.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    private void setViewBackground(View view) {
        view.setBackground(this.context.getResources().getDrawable(R.drawable.widget_border));
    }

    /**
     * Adding is skipped when an equal widget is already on any page. A listener must be set
     * beforehand, because it is called without a null check.
     */
    public void addItem(WidgetItem widgetItem) {
        for (Map.Entry entry : this.items.entrySet()) {
            if (((ArrayList) entry.getValue()).contains(widgetItem)) {
                return;
            }
        }
        for (List page : this.items.values()) {
            Iterator iterator = page.iterator();
            while (iterator.hasNext()) {
                // Each slot, placeholders included, is reported with page -1 before the new item
                // is placed.
                this.onItemChangedListener.onItemAdded(((WidgetItem) iterator.next()).getAssignedAction(), -1);
            }
        }
        // When the last page has a placeholder after at least one widget, the new item replaces
        // that placeholder in place. When the spot is 0 or the page is full, enqueue places it,
        // and since padded pages are full, a new page is opened.
        int firstAvailableSpotOf = getFirstAvailableSpotOf(this.items.size() - 1);
        if (firstAvailableSpotOf == 0 || firstAvailableSpotOf >= this.numberOfItemsInPage) {
            enqueue(widgetItem);
        } else {
            this.items.get(this.items.size() - 1).set(firstAvailableSpotOf, widgetItem);
        }
        fillUpItemsIfNeeded();
        notifyDataSetChanged();
        // The last page index is reported as the page that now shows the new item.
        this.onItemChangedListener.onItemAdded(null, this.items.size() - 1);
        saveWidgetOrder();
    }

    /**
     * Puts a placeholder in the deleted slot, moves the placeholder to the end of its page, drops
     * pages left empty, tells the listener and saves the order.
     */
    public void deleteItem(int position) {
        WidgetItem widgetItem = (WidgetItem) getItem(position);
        int calculatePageOf = calculatePageOf(position);
        int calculateRealIndex = calculateRealIndex(position);
        this.items.get(calculatePageOf).set(calculateRealIndex, createFakeItem());
        // Move the freed slot to the end of the page
        while (true) {
            int index = calculateRealIndex;
            if (index >= this.numberOfItemsInPage - 1) {
                break;
            }
            if (this.items.get(calculatePageOf).get(index).isPhantom()) {
                int pageSize = this.numberOfItemsInPage;
                swapItems((calculatePageOf * pageSize) + index, (pageSize * calculatePageOf) + index + 1);
            }
            calculateRealIndex = index + 1;
        }
        removeFakePages(true);
        // When the page was emptied and removed, the previous page is reported instead.
        if (this.items.get(Integer.valueOf(calculatePageOf)) != null) {
            this.onItemChangedListener.onItemRemoved(calculatePageOf, widgetItem);
        } else {
            this.onItemChangedListener.onItemRemoved(calculatePageOf - 1, widgetItem);
        }
        saveWidgetOrder();
    }

    public void updateData() {
        // Widgets find their view only after getView has drawn them; until then it is null and
        // there is nothing to refresh. The text change is posted to the UI thread, so this can be
        // called from any thread.
        final WidgetItem widgetItem = (WidgetItem) getItem(getItemPosition(WidgetItem.ACTIONS.VIEW_MAP));
        final View view = widgetItem.getView();
        if (view != null) {
            this.context.runOnUiThread(new Runnable() {
                public void run() {
                    ((TextView) view.findViewById(R.id.subtitle)).setText(widgetItem.getSubtitle());
                }
            });
        }
        final WidgetItem widgetItem2 = (WidgetItem) getItem(getItemPosition(WidgetItem.ACTIONS.HISTORY));
        final View view2 = widgetItem2.getView();
        if (view2 != null) {
            this.context.runOnUiThread(new Runnable() {
                public void run() {
                    ((TextView) view2.findViewById(R.id.subtitle)).setText(widgetItem2.getSubtitle());
                }
            });
        }
    }

    private int getItemPosition(WidgetItem.ACTIONS actions, String title, String url) {
        int i = 0;
        for (ArrayList<WidgetItem> page : this.items.values()) {
            Iterator iterator = page.iterator();
            while (iterator.hasNext()) {
                WidgetItem widgetItem = (WidgetItem) iterator.next();
                // Title and URL are compared with equals on the stored values, so a widget without
                // a URL cannot be compared this way.
                if (widgetItem.getAssignedAction().equals(actions) && widgetItem.getTitle().equals(title) && widgetItem.getURL().equals(url)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * The layout is rebuilt from the current defaults. From the saved layout, counter widgets are
     * appended first and bookmarks after them, each in saved order; the other saved widgets are
     * not carried over.
     */
    private void repopulateHomeWidgetsAfterUpdate() {
        Log.d("", "in repopulateHomeWidgetsAfterUpdate()");
        this.items.clear();
        Map<Integer, ArrayList<WidgetItem>> homeWidgets = PreferencesManager.getHomeWidgets();
        populateWithStandardHomeWidgets();
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        for (ArrayList<WidgetItem> page : homeWidgets.values()) {
            Iterator iterator = page.iterator();
            while (iterator.hasNext()) {
                WidgetItem widgetItem = (WidgetItem) iterator.next();
                if (widgetItem.isCounter()) {
                    arrayList.add(widgetItem);
                } else if (widgetItem.isBookmark()) {
                    arrayList2.add(widgetItem);
                }
            }
        }
        Iterator it3 = arrayList.iterator();
        while (it3.hasNext()) {
            enqueue((WidgetItem) it3.next());
        }
        Iterator it4 = arrayList2.iterator();
        while (it4.hasNext()) {
            enqueue((WidgetItem) it4.next());
        }
    }

    private void populateWithStandardHomeWidgets() {
        Resources resources = DigitalDNAApplication.getAppContext().getResources();
        InputStream linksStream = resources.openRawResource(R.raw.links);
        Writer stringWriter = new StringWriter();
        char[] buffer = new char[1024];
        // The order of the enqueue calls sets the default grid order. The first entry of the links
        // resource goes right after the verify widget.
        enqueue(new WidgetItem("sign", WidgetItem.ACTIONS.SIGN, "ic_sign", 0, false, false, null));
        enqueue(new HistoryWidgetItem());
        enqueue(new WidgetItem("verify", WidgetItem.ACTIONS.VERIFY, "ic_verify", 0, false, false, null));
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(linksStream, "UTF-8"));
            while (true) {
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                stringWriter.write(buffer, 0, read);
            }
            // The links file must be a JSON object with a "links" array. A read or parse failure
            // is logged, and the widgets that follow are still added.
            JSONArray links = new JSONObject(stringWriter.toString()).getJSONArray("links");
            enqueue(new WebServicesWidgetItem(links.getJSONObject(0)));
        } catch (IOException | JSONException e) {
            Log.e("", e.getLocalizedMessage());
        }
        enqueue(new DeviceManagerWidgetItem());
        enqueue(new WidgetItem("findME", WidgetItem.ACTIONS.FINDME, "ic_findme", 0, false, false, null));
        enqueue(new MapWidgetItem());
        enqueue(new WidgetItem("web_services", WidgetItem.ACTIONS.WEB_SERVICES, "ic_web", 0, false, false, null));
        enqueue(new WidgetItem("settings", WidgetItem.ACTIONS.SETTINGS, "ic_settings", 0, false, false, null));
        enqueue(new WidgetItem("support", WidgetItem.ACTIONS.INFO, "ic_headset", 0, false, false, null));
        enqueue(new WidgetItem("apply_timestamp", WidgetItem.ACTIONS.TIMESTAMP, "ic_timestamp", 0, false, false, null));
        try {
            // The stream was read to its end above, and stringWriter is reused, so this pass
            // parses the text collected by the first pass. It adds the link entries from index 1
            // on.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(linksStream, "UTF-8"));
            while (true) {
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                stringWriter.write(buffer, 0, read);
            }
            JSONArray links = new JSONObject(stringWriter.toString()).getJSONArray("links");
            for (int i = 1; i < links.length(); i++) {
                enqueue(new WebServicesWidgetItem(links.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            Log.e("", e.getLocalizedMessage());
        }
        try {
            linksStream.close();
        } catch (IOException e) {
            Log.e("", e.getLocalizedMessage());
        }
    }

    /**
     * Returns the slot of the first placeholder on the page, or the page size when there is none
     * (the page is full). A page that does not exist gives 0.
     */
    private int getFirstAvailableSpotOf(int page) {
        ArrayList arrayList = this.items.get(page);
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (((WidgetItem) arrayList.get(i)).isPhantom()) {
                    return i;
                }
            }
            return arrayList.size();
        }
        return 0;
    }
}
