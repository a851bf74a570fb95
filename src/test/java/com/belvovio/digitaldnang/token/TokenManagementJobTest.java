/*
 * Tests what a paired token's owner can do after pairing. It covers the certificate list and
 * details, PIN changes and unlocking with the PUK, and unpairing from Home's device manager.
 * pair() gives the phone a name and pairs before each test, and tearDown stops the scan service.
 * submit drives any of the PIN screens to the message screen they open. operations counts rows in
 * the app's history database, so the PIN test can wait for each operation to be logged.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.token.TokenFixtures.PIN;
import static com.belvovio.digitaldnang.token.TokenFixtures.PUK;
import static com.belvovio.digitaldnang.token.TokenFixtures.texts;
import static com.belvovio.digitaldnang.token.TokenFixtures.type;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.CertificateDetailsActivity;
import com.belvovio.digitaldnang.view.CertificateListActivity;
import com.belvovio.digitaldnang.view.ChangePinActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.UnlockPinActivity;
import com.belvovio.historymanager.data.LocalDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class TokenManagementJobTest extends AppTest {

    @Before
    public void pair() throws Exception {
        // A phone has a name (Robolectric leaves it unset); the history entries carry it.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Test phone");
        // The device name is set before pairing, so it is already in place when pairing creates
        // history entries.
        TokenFixtures.pairedToken(app);
    }

    @After
    public void tearDown() {
        TokenFixtures.stopBluetooth(app);
    }

    /** Fills the three fields of a PIN screen, taps OK and returns the message screen it opens. */
    private Intent submit(Class<? extends Activity> screen, int first, String a, String pin) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        type(activity, first, a);
        type(activity, R.id.newPinTextView, pin);
        type(activity, R.id.confirmNewPinTextView, pin);
        assertTrue(activity.findViewById(R.id.okButton).isEnabled());
        activity.findViewById(R.id.okButton).performClick();
        // The message screen opens once the token has answered, so the test waits for it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowMessageActivity.class.getName(), message.getComponent().getClassName());
        return message;
    }

    /**
     * Counts history rows whose identifier_type equals type. Any RuntimeException, for example
     * when the database file does not exist yet, yields 0, so a waitUntil keeps polling instead of
     * failing.
     */
    private int operations(int type) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(LocalDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM operations WHERE identifier_type = ?", new String[]{String.valueOf(type)})) {
            // COUNT(*) always returns exactly one row, so the first row holds the count.
            c.moveToFirst();
            return c.getInt(0);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Test
    public void certificatesAreListedDetailedAndReloaded() throws Exception {
        CertificateListActivity list = Robolectric.buildActivity(CertificateListActivity.class,
                new Intent(app, CertificateListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.ceritificates_list_view);
        // Pairing saved one certificate, so the list must show one row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        CertificateDetailsActivity details = TokenFixtures.next(list, CertificateDetailsActivity.class).get();
        // The details screen's text, gathered from every TextView under the content view, must
        // include "DigitalDNA Key".
        assertTrue(texts(details.findViewById(android.R.id.content)).contains("DigitalDNA Key"));

        // Clearing the saved certificates and then calling onButtonOk shows that the list reloads
        // them from the token. The wait needs both the saved list and the adapter back at one
        // entry.
        PreferencesManager.saveCertificates(Collections.emptyList());
        list.onButtonOk(null);
        waitUntil(() -> PreferencesManager.getCertificates().size() == 1 && rows.getAdapter().getCount() == 1);
    }

    @Test
    public void aWrongPinIsRefusedThreeBlockItAndThePukUnlocksIt() throws Exception {
        // Three wrong old PINs in a row: the first gives cryptoki_pin_wrong and the third gives
        // cryptoki_pin_locked. The second result is not checked.
        Intent wrong = submit(ChangePinActivity.class, R.id.oldPinTextView, "11111111", "13571357");
        assertTrue(wrong.getBooleanExtra("ERROR", false));
        assertEquals(app.getString(R.string.cryptoki_pin_wrong), wrong.getStringExtra("MESSAGE"));
        submit(ChangePinActivity.class, R.id.oldPinTextView, "11111111", "13571357");
        Intent blocked = submit(ChangePinActivity.class, R.id.oldPinTextView, "11111111", "13571357");
        assertEquals(app.getString(R.string.cryptoki_pin_locked), blocked.getStringExtra("MESSAGE"));
        // Once locked, even the right PIN gets cryptoki_pin_locked.
        Intent stillBlocked = submit(ChangePinActivity.class, R.id.oldPinTextView, PIN, "13571357");
        assertEquals(app.getString(R.string.cryptoki_pin_locked), stillBlocked.getStringExtra("MESSAGE"));

        // A wrong PUK leaves the PIN blocked. The right PUK then sets the new PIN 13571357.
        Intent wrongPuk = submit(UnlockPinActivity.class, R.id.pukTextView, "11111111", "13571357");
        assertEquals(app.getString(R.string.cryptoki_puk_wrong), wrongPuk.getStringExtra("MESSAGE"));
        Intent unlocked = submit(UnlockPinActivity.class, R.id.pukTextView, PUK, "13571357");
        assertFalse(unlocked.getBooleanExtra("ERROR", false));
        // The test expects the unlock to add one history row with identifier_type 2, and the later
        // change to add one with type 1.
        waitUntil(() -> operations(2) == 1);

        Intent changed = submit(ChangePinActivity.class, R.id.oldPinTextView, "13571357", "24682468");
        assertFalse(changed.getBooleanExtra("ERROR", false));
        waitUntil(() -> operations(1) == 1);
        // After the change to 24682468, the old PIN 13571357 is refused as wrong, not as locked.
        Intent oldPinGone = submit(ChangePinActivity.class, R.id.oldPinTextView, "13571357", "11223344");
        assertEquals(app.getString(R.string.cryptoki_pin_wrong), oldPinGone.getStringExtra("MESSAGE"));
    }

    @Test
    public void unpairingFromHomesDeviceManagerRemovesTheToken() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        DraggableGridViewPager grid = home.findViewById(R.id.draggable_grid_view_pager);
        HomeGridViewAdapter widgets = (HomeGridViewAdapter) grid.getAdapter();
        int position = widgets.getItemPosition(WidgetItem.ACTIONS.DEVICE_MANAGER);
        WidgetItem manager = (WidgetItem) widgets.getItem(position);
        home.onWidgetClickedItem(manager, grid.getChildAt(position));
        // Tapping the device manager widget shows a dialog whose RecyclerView lists the options.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView options = sheet.findViewById(R.id.recyclerView);
        // A RecyclerView creates child views only when laid out. A 1000 by 3000 exact layout gives
        // it room to bind every option, so getChildCount is not 0.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1000, 3000);
        View unpair = null;
        // The unpair option is found by its label text rather than its position, and if several
        // match, the last one is kept.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains(app.getString(R.string.device_manager_unpairdevice))) unpair = options.getChildAt(i);
        }
        unpair.performClick();
        // Unpair asks for confirmation in an AlertDialog, and its positive button confirms.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unpairing runs off the test thread. Once the device is gone, the beacon info,
        // certificates and pairing status must also be cleared.
        waitUntil(() -> !PreferencesManager.hasDevice());
        assertFalse(PreferencesManager.hasBeaconInfo());
        assertTrue(PreferencesManager.getCertificates().isEmpty());
        assertFalse(PreferencesManager.checkPairingStatus());
    }
}
