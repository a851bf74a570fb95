/*
 * Exercises the history screen, from Home's widget through its operations and files lists.
 * Operations are written straight into the app's Room history database, and legacy ones are
 * serialized into the old preferences store. The static helpers waitFor, run, op and insert, and
 * the two key names, are also imported by CloudSyncJobTest. The first test covers per-key
 * filtering, moving legacy operations, the preview, share and delete file actions, and that
 * deleting an operation only marks it. The second covers the show-all setting and a quote in a
 * name filter.
 */
package com.belvovio.digitaldnang.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.utils.SerializationUtil;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.model.TokenOperation;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.history.HistoryOperationsActivity;
import com.belvovio.digitaldnang.view.lastposition.LastPositionActivity;
import com.belvovio.historymanager.data.LocalDatabase;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.filters.OperationFilterState;
import com.belvovio.historymanager.repository.HistoryOperationsRepositoryImpl;
import com.belvovio.historymanager.usecases.InsertOperationUseCase;
import com.belvovio.historymanager.usecases.ListOperationsUseCase;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The operations and files tabs of the history screen. */
public class HistoryJobTest extends AppTest {

    /**
     * Also used as the folder name under the documents root, where this key's signed files are
     * placed.
     */
    static final String KEY_A = "DigitalDNA Key A";
    static final String KEY_B = "DigitalDNA Key B";

    /**
     * Opened lazily by db() and closed after each test; it stays null when a test never calls
     * db().
     */
    private LocalDatabase db;

    @Before
    public void phone() {
        // a phone's name, as every device has one
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
    }

    @After
    public void closeDb() {
        if (db != null) db.close();
    }

    private LocalDatabase db() {
        if (db == null) db = Room.databaseBuilder(app, LocalDatabase.class, LocalDatabase.DATABASE_NAME).build();
        return db;
    }

    /**
     * Polls for up to 10 seconds. Each round runs the due main-looper tasks and sleeps 10 ms so
     * background Room and coroutine work can progress. On timeout it throws AssertionError.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs what the last round's work posted. Because of it, waitFor(() -> true)
        // works as a one-shot flush of the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a suspend call of the history library to its end. */
    static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
        // Blocks the calling thread until the suspend call finishes on the IO dispatcher, then
        // returns its result. Each lambda must pass its continuation c to the library call.
        return BuildersKt.runBlocking(Dispatchers.getIO(), block);
    }

    static OperationEntity op(int type, String device, String description) {
        // Each call gets a random UUID, so it is a new row, and the same position 45.0, 9.0. The
        // first test finds the row with a place by that latitude, since storeLegacyOperations sets
        // no position.
        return new OperationEntity(UUID.randomUUID(), type, new Date(), device, 45.0, 9.0, null, description,
                new Date(), OperationEntity.STATUS_VISIBLE, "phone");
    }

    static void insert(LocalDatabase db, OperationEntity e) throws InterruptedException {
        // A new use case is built on the given database for each call, and insertion finishes
        // before the method returns.
        InsertOperationUseCase insert = new InsertOperationUseCase(new HistoryOperationsRepositoryImpl(db));
        run((s, c) -> insert.insert(e, c));
    }

    /**
     * Reads the database through the library, independently of what the screen shows.
     */
    private List<OperationEntity> stored(OperationFilterState filter) throws InterruptedException {
        ListOperationsUseCase list = new ListOperationsUseCase(new HistoryOperationsRepositoryImpl(db()));
        return run((s, c) -> list.list(filter, c));
    }

    /** Operations kept the old way, by HistoryManager in the preferences, one for each device. */
    private void storeLegacyOperations(String... devices) throws Exception {
        // One UNLOCKPIN TokenOperation per device name, all saved as a single serialized list.
        ArrayList<TokenOperation> list = new ArrayList<>();
        for (String device : devices) {
            TokenOperation legacy = new TokenOperation(Constants.OperationType.UNLOCKPIN);
            legacy.setDevice(device);
            legacy.setValue("unlock");
            list.add(legacy);
        }
        // commit() writes synchronously, so the stored list is in place before the history screen
        // starts.
        app.getSharedPreferences("token_operations_preferences", 0).edit()
                .putString("token_operations", SerializationUtil.serialize(list)).commit();
    }

    private boolean legacyOperationsEmpty() throws Exception {
        String s = app.getSharedPreferences("token_operations_preferences", 0).getString("token_operations", null);
        // An absent key and an empty list both count as empty.
        return s == null || ((List<?>) SerializationUtil.deserialize(s)).isEmpty();
    }

    private static RecyclerView list(HistoryOperationsActivity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A fixed 1000 by 2000 px layout makes the rows exist. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static int count(HistoryOperationsActivity a, int id) {
        // Uses the adapter's item count, which needs no layout, so it can be polled before any row
        // is drawn.
        return a.<RecyclerView>findViewById(id).getAdapter().getItemCount();
    }

    /** Taps row `row` of a list, then entry `action` of the actions dialog it opens. */
    private static void tap(HistoryOperationsActivity a, int listId, int row, int action) {
        list(a, listId).findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The actions dialog's view is taken as a ViewGroup whose children are the actions in
        // order, so action is a child index.
        ViewGroup actions = (ViewGroup) shadowOf(dialog).getView();
        actions.getChildAt(action).performClick();
    }

    /** A short touch on Home's widget with that action; returns the screen it started. */
    private static Intent tapWidget(HomeActivity home, WidgetItem.ACTIONS action) {
        DraggableGridViewPager grid = home.findViewById(R.id.draggable_grid_view_pager);
        View cell = grid.getChildAt(((HomeGridViewAdapter) grid.getAdapter()).getItemPosition(action));
        // Aims at the cell's centre. getLeft is in the pager's scrolled content, so the current
        // horizontal scroll is subtracted.
        float x = cell.getLeft() - grid.getScrollX() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP are 50 ms apart, well under the 700 ms hold HomeJobTest's drag uses to start
        // a drag. Returns null when the tap started no activity.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void historyListsFiltersDeletesOperationsAndPreviewsSharesDeletesFiles() throws Exception {
        // Key A is the current device and show-all is off, so the list is limited to Key A.
        PreferencesManager.setCurrentDevice(new BluetoothDeviceInfo(KEY_A, "00:11:22:33:44:55"));
        PreferencesManager.setHistoryShowAll(false);
        insert(db(), op(OperationEntity.CHANGE_PIN, KEY_A, "pin"));
        insert(db(), op(OperationEntity.CLIENT_AUTH, KEY_B, "login"));
        // Legacy operations exist for both keys. Afterwards the old store must be empty.
        storeLegacyOperations(KEY_A, KEY_B);
        // Placed under the KEY_A folder so it appears in the files list for Key A.
        File signed = new File(new File(StorageUtils.getDocumentsRootFolder(), KEY_A), "contract.pdf.p7m");
        signed.getParentFile().mkdirs();
        Files.write(signed.toPath(), "signed".getBytes());

        // Home's history widget opens the history
        Intent open = tapWidget(Robolectric.buildActivity(HomeActivity.class).setup().get(), WidgetItem.ACTIONS.HISTORY);
        assertEquals(HistoryOperationsActivity.class.getName(), open.getComponent().getClassName());
        HistoryOperationsActivity a = Robolectric.buildActivity(HistoryOperationsActivity.class, open).setup().get();
        // Key A's two operations (one moved from the old store, which is emptied), not Key B's; the signed file
        waitFor(() -> count(a, R.id.recyclerViewOperations) == 2 && count(a, R.id.recyclerViewFiles) == 1);
        assertTrue(legacyOperationsEmpty());

        // files tab: preview, share, delete
        tap(a, R.id.recyclerViewFiles, 0, 0);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.belvovio.digitaldnang.SIMPLE_PREVIEW_ACTION", preview.getAction());
        tap(a, R.id.recyclerViewFiles, 0, 2);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        tap(a, R.id.recyclerViewFiles, 0, 3);
        confirm();
        waitFor(() -> count(a, R.id.recyclerViewFiles) == 0);
        assertFalse(signed.exists());

        // operations tab: the one with a place opens the map; delete it, the other stays
        int located = ((TokenOperation) ((com.belvovio.digitaldnang.view.history.HistoryOperationsAdapter)
                list(a, R.id.recyclerViewOperations).getAdapter()).getItem(0)).getLatitude() == 45.0 ? 0 : 1;
        tap(a, R.id.recyclerViewOperations, located, 0);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(LastPositionActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the operation's latitude as an extra.
        assertEquals(45.0, map.getDoubleExtra("latitude", 0), 0);
        tap(a, R.id.recyclerViewOperations, located, 1);
        confirm();
        waitFor(() -> count(a, R.id.recyclerViewOperations) == 1);
        // deleting only marks it, so a synced copy elsewhere is not brought back
        List<OperationEntity> deleted = stored(new OperationFilterState(OperationEntity.STATUS_DELETED, null, null));
        // Exactly the "pin" operation carries the deleted status, so the row was marked rather
        // than removed.
        assertEquals(1, deleted.size());
        assertEquals("pin", deleted.get(0).getDescription());
        assertEquals(3, stored(new OperationFilterState()).size());
    }

    @Test
    public void showAllListsEveryKeysOperations() throws Exception {
        PreferencesManager.setCurrentDevice(new BluetoothDeviceInfo(KEY_A, "00:11:22:33:44:55"));
        // With show-all on, all three keys' operations are listed even though Key A is current.
        PreferencesManager.setHistoryShowAll(true);
        insert(db(), op(OperationEntity.CHANGE_PIN, KEY_A, "pin"));
        insert(db(), op(OperationEntity.CLIENT_AUTH, KEY_B, "login"));
        insert(db(), op(OperationEntity.UNLOCK_PIN, "O'Brien's Key", "quote"));

        HistoryOperationsActivity a = Robolectric.buildActivity(HistoryOperationsActivity.class).setup().get();
        waitFor(() -> count(a, R.id.recyclerViewOperations) == 3);
        // a name with a quote is matched as text, not as SQL
        assertEquals(1, stored(new OperationFilterState(0, "O'Brien", null)).size());
    }
}
