/*
 * Drives Home's DraggableGridViewPager with synthetic touches and button clicks. Tests add a
 * counter through AddWidgetActivity, drag and remove cells, and check that the order survives a
 * new HomeActivity. Others pair a key and sign a file through KeyProfile, then read a counter
 * cell, or send discovery broadcasts and follow the banner and signal icon. The last test checks
 * which screen or option sheet each widget tap opens. addCounter, grid and actions are
 * package-visible for reuse.
 */
package com.belvovio.digitaldnang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem.ACTIONS;
import com.belvovio.digitaldnang.view.AddWidgetActivity;
import com.belvovio.digitaldnang.view.DevicePairingActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureActivity;
import com.belvovio.digitaldnang.view.settings.SettingsActivity;
import com.belvovio.digitaldnang.view.support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home's widget grid, its counters, its signal icon and not-in-reach banner. */
public class HomeJobTest extends AppTest {

    @Before
    public void consentGiven() {
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
    }

    @Test
    public void widgetAddedMovedRemovedAndTheOrderKeptAcrossARestart() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Tab 1's first counter must be COUNT_ALL_SIGN_TYPES.
        addCounter(home.get(), 1);
        assertTrue(actions(home.get()).contains(ACTIONS.COUNT_ALL_SIGN_TYPES));

        List<ACTIONS> before = actions(home.get());
        // Dragging index 0 onto index 2 puts the dragged widget at 2 and shifts the ones between
        // down by one. For example, [X, Y, Z] becomes [Y, Z, X].
        drag(grid(home.get()), 0, 2);
        List<ACTIONS> moved = actions(home.get());
        assertEquals(before.get(0), moved.get(2));
        assertEquals(before.get(1), moved.get(0));

        removeWidget(home.get(), ACTIONS.COUNT_ALL_SIGN_TYPES);
        List<ACTIONS> kept = actions(home.get());
        assertFalse(kept.contains(ACTIONS.COUNT_ALL_SIGN_TYPES));
        // The first Home is fully destroyed before a new one is built, so a matching list shows
        // the order was stored rather than kept in memory.
        home.pause().stop().destroy();

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(kept, actions(again));
    }

    @Test
    public void theSignatureCounterCountsASignedFile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A key is paired before the counter is added, so the signing profile is available to
        // KeyProfile.sign.
        KeyProfile.pair(home);
        addCounter(home, 0);
        assertEquals("0", counterText(home, ACTIONS.COUNT_ALL_SIGNATURES));

        File input = new File(app.getCacheDir(), "contract.txt");
        Files.write(input.toPath(), "a contract".getBytes(StandardCharsets.UTF_8));
        assertTrue(KeyProfile.sign(app, input).exists());
        // The count is read from a new Home, which loads the counter again after the file was
        // signed.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("1", counterText(again, ACTIONS.COUNT_ALL_SIGNATURES));
    }

    @Test
    public void theSignalIconAndTheNotInReachBannerFollowThePairedKey() {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        KeyProfile.pair(first.get());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View banner = home.findViewById(R.id.banner_device_notdiscoverable);
        ImageView rssi = home.findViewById(R.id.bt_rssi);
        // Advances six seconds of looper time. With no discovery yet, the banner is shown and the
        // icon is ic_bt_no.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(R.drawable.ic_bt_no, shadowOf(rssi.getDrawable()).getCreatedFromResId());

        BluetoothDeviceInfo key = PreferencesManager.getCurrentDevice();
        // A discovery broadcast for the paired key's name and address, with signal -80, must hide
        // the banner and switch the icon to ic_bt2.
        home.sendBroadcast(new Intent("device_discovered_action").setPackage(app.getPackageName())
                .putExtra("device_param", new BluetoothDeviceInfo(key.getName(), key.getAddress(), -80)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(R.drawable.ic_bt2, shadowOf(rssi.getDrawable()).getCreatedFromResId());

        // A lost broadcast for the same key brings back the banner and the no-signal icon.
        home.sendBroadcast(new Intent("device_lost_action").setPackage(app.getPackageName()).putExtra("device_param", key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(R.drawable.ic_bt_no, shadowOf(rssi.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void widgetTapsOpenTheirScreensAndWithoutAProfileOfferPairing() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), tap(home, ACTIONS.SETTINGS).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), tap(home, ACTIONS.INFO).getComponent().getClassName());
        assertEquals(HistoryOperationsActivity.class.getName(), tap(home, ACTIONS.HISTORY).getComponent().getClassName());

        // No Key paired: the device manager offers only pairing; signing offers both profiles.
        assertEquals(null, tap(home, ACTIONS.DEVICE_MANAGER));
        // The sheet's RecyclerView is looked up in the latest dialog, and the idle lets it fill
        // its rows.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(com.infocamere.digitaldnang.R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, options.getAdapter().getItemCount());
        options.getChildAt(0).performClick();
        assertEquals(DevicePairingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertEquals(null, tap(home, ACTIONS.SIGN));
        options = ShadowDialog.getLatestDialog().findViewById(com.infocamere.digitaldnang.R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Signing offers two options; the second opens remote signature configuration.
        assertEquals(2, options.getAdapter().getItemCount());
        options.getChildAt(1).performClick();
        assertEquals(ConfigureRemoteSignatureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A short touch on the widget with that action; returns the screen it started, if any. */
    private static Intent tap(HomeActivity home, ACTIONS action) {
        DraggableGridViewPager grid = grid(home);
        View cell = grid.getChildAt(((HomeGridViewAdapter) grid.getAdapter()).getItemPosition(action));
        // Same aim as HistoryJobTest.tapWidget: the cell centre with the pager's horizontal scroll
        // removed.
        float x = cell.getLeft() - grid.getScrollX() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 50 ms press counts as a tap rather than the long press that starts a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** "+" on Home, a tab of AddWidgetActivity, its first counter, Add; the result goes back to Home. */
    static void addCounter(HomeActivity home, int tab) {
        home.findViewById(R.id.addWidget).performClick();
        // The "+" button starts AddWidgetActivity, and that intent is reused both to build the
        // activity and to return its result.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AddWidgetActivity.class.getName(), started.getComponent().getClassName());
        AddWidgetActivity add = Robolectric.buildActivity(AddWidgetActivity.class, started).setup().get();
        ((TabHost) add.findViewById(com.belvovio.digitaldnang.R.id.tabHost)).setCurrentTab(tab);
        // The first Button found depth-first in the window is pressed as Add, which must finish
        // the activity.
        findButton(add.getWindow().getDecorView()).performClick();
        assertTrue(add.isFinishing());
        // The result is handed to Home with the same intent it started, then the looper is idled
        // so Home updates the grid.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DraggableGridViewPager grid(Activity home) {
        return home.findViewById(R.id.draggable_grid_view_pager);
    }

    /** Actions of the widgets on the grid, in order, without the empty slots. */
    static List<ACTIONS> actions(Activity home) {
        HomeGridViewAdapter adapter = (HomeGridViewAdapter) grid(home).getAdapter();
        List<ACTIONS> actions = new ArrayList<>();
        // Phantom items are empty slots and are left out, so the list holds only real widgets in
        // grid order.
        for (int i = 0; i < adapter.getCount(); i++) {
            WidgetItem item = (WidgetItem) adapter.getItem(i);
            if (!item.isPhantom()) {
                actions.add(item.getAssignedAction());
            }
        }
        return actions;
    }

    private static String counterText(Activity home, ACTIONS action) {
        HomeGridViewAdapter adapter = (HomeGridViewAdapter) grid(home).getAdapter();
        View cell = grid(home).getChildAt(adapter.getItemPosition(action));
        // The counter's text is read as shown in the cell, such as "0" or "1".
        return ((TextView) cell.findViewById(R.id.counter)).getText().toString();
    }

    /** Long-presses the cell at one index and drops it on the cell at another. */
    private static void drag(DraggableGridViewPager grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Holds the press for 700 ms of looper time so the long press fires and the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Moves through the midpoint and then onto the target cell before releasing there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, (ax + bx) / 2, (ay + by) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, bx, by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The widget's remove button, then OK in the confirmation. */
    private static void removeWidget(Activity home, ACTIONS action) {
        HomeGridViewAdapter adapter = (HomeGridViewAdapter) grid(home).getAdapter();
        View cell = grid(home).getChildAt(adapter.getItemPosition(action));
        // The cell's own remove button opens a confirmation, and its OK button removes the widget.
        cell.findViewById(R.id.removeWidget).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order, returning the first Button found, or null when the tree has
     * none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
