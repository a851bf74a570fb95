/*
 * Exercises the timestamp provider settings. It adds a provider through the manual form, adds
 * another from the text a QR code carries, and removes one by swiping its row and confirming. It
 * also checks that, with no provider stored, the home widget leads to the provider settings.
 * stored() reads the repository directly, so each step is checked against what was saved rather
 * than only against what the screens show. next() builds whichever activity the previous screen
 * started, so the screens follow one another as they would on a device.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsEditTimestampActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.SettingsTimestampQRCodeReaderActivity;
import com.belvovio.digitaldnang.view.settingstimestamp.TimestampProviderQRCodeScanner;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TimestampProvidersJobTest extends AppTest {

    private List<TimestampProviderModel> stored() {
        return new TimestampProviderRepositoryImpl(new TimestampProviderDataSourceImpl(app)).getAll();
    }

    private static EditText field(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Rows exist as children only after measure and layout. The 1000 by 2000 box leaves room
        // for the rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void providersAddedByHandAndByQrCodeThenOneSwipedAway() throws Exception {
        // The true argument opens settings with the choice of how to add a provider already shown
        // in a dialog.
        SettingsTimestampActivity settings = Robolectric.buildActivity(SettingsTimestampActivity.class,
                SettingsTimestampActivity.newIntent(app, true)).setup().get();
        laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildAt(1).performClick(); // manual
        SettingsEditTimestampActivity edit = next(settings, SettingsEditTimestampActivity.class);
        field(edit, R.id.editTextName).setText("Hand TSA");
        field(edit, R.id.editTextUrl).setText("http://127.0.0.1:3161/");
        field(edit, R.id.editTextUsername).setText("alice");
        field(edit, R.id.editTextPassword).setText("secret");
        field(edit, R.id.editTextPolicyOid).setText("1.2.3.4");
        edit.findViewById(R.id.buttonSaveProvider).performClick();
        assertTrue(edit.isFinishing());
        // The repository was empty before this save, so the manual provider is its first entry,
        // with every field as typed.
        assertEquals(new TimestampProviderModel("Hand TSA", "http://127.0.0.1:3161/", "alice", "secret", "1.2.3.4"), stored().get(0));

        // the camera sees nothing here: the scanner is handed the text a QR code decodes to
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingsTimestampQRCodeReaderActivity reader = Robolectric.buildActivity(SettingsTimestampQRCodeReaderActivity.class).setup().get();
        // parseResultValue is private, so reflection calls it directly with the JSON text.
        // Username, password and policy OID are null, and the scanner's next step opens the edit
        // screen filled from that text.
        Method parse = TimestampProviderQRCodeScanner.class.getDeclaredMethod("parseResultValue", String.class);
        parse.setAccessible(true);
        parse.invoke(reader.qrcodeScanner, "{\"name\":\"QR TSA\",\"url\":\"http://127.0.0.1:3162/\",\"username\":null,\"password\":null,\"policyOid\":null}");
        SettingsEditTimestampActivity scanned = next(reader, SettingsEditTimestampActivity.class);
        assertEquals("http://127.0.0.1:3162/", field(scanned, R.id.editTextUrl).getText().toString());
        scanned.findViewById(R.id.buttonSaveProvider).performClick();
        // The scanned provider is saved unchanged, making two stored.
        assertEquals(2, stored().size());

        SettingsTimestampActivity list = Robolectric.buildActivity(SettingsTimestampActivity.class).setup().get();
        RecyclerView providers = laidOut(list.findViewById(R.id.recyclerViewProviders));
        assertEquals(2, providers.getAdapter().getItemCount());
        // ItemTouchHelper keeps its callback in the private mCallback field. The helper is reached
        // as the list's first item decoration. Calling onSwiped with row 0 and LEFT stands for the
        // gesture, and the positive button of the dialog that follows confirms the deletion.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(providers.getItemDecorationAt(0)))
                .onSwiped(providers.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the confirmation before the repository is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored().size());
        // The provider left is the QR one, which shows that row 0 held the provider added by hand.
        assertEquals("QR TSA", stored().get(0).getName());
    }

    @Test
    public void withoutProvidersTheTimestampWidgetLeadsToTheProviderSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onWidgetClickedItem(new WidgetItem("Timestamp", WidgetItem.ACTIONS.TIMESTAMP, 0, false, false, null), null);
        // With nothing stored, the dialog's first row leads to settings with
        // EXTRA_SHOW_ADD_SELECTION set to true.
        laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsTimestampActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("EXTRA_SHOW_ADD_SELECTION", false));
    }
}
