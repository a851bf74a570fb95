/*
 * Seeds the old shared Documents/DigitalDNA-NG folder and the app's documents root, opens Home,
 * accepts the migration dialog, and then runs ScopedStorageMigrationService by hand. It waits
 * until the preference records the migration as done. It then checks that files are moved, that a
 * file already at the target is kept, and that a file blocked at its target stays in the old
 * place. Finally it checks that a second Home shows no dialog, even with new old files present.
 */
package com.belvovio.digitaldnang.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.ScopedStorageMigrationService;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.view.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Home offers, once, to move the old shared-storage documents to the app's own folder. */
public class StorageMigrationJobTest extends AppTest {

    /**
     * Finds the showing appcompat AlertDialog with the migration title. It returns null when there
     * is none, and the last assertion relies on that.
     */
    private static AlertDialog migrationDialog(HomeActivity home) {
        String title = home.getString(R.string.scopedstorage_migration_service_alert_title);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                // The title view has appcompat's alertTitle id because this is androidx's
                // AlertDialog.
                TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                if (t != null && title.contentEquals(t.getText())) return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Creates missing parent folders and returns the file, so a seed can be written and kept in
     * one line.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void oldDocumentsAreMovedOnceAfterTheHomeDialog() throws Exception {
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
        File legacy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DigitalDNA-NG");
        File oldSigned = write(new File(legacy, "DigitalDNA Key A/contract.pdf.p7m"), "signed");
        File oldStamp = write(new File(legacy, "Timestamps/note.txt.tsd"), "stamped");
        // a file already in the new place is kept as it is
        File kept = write(new File(StorageUtils.getDocumentsRootFolder(), "Timestamps/note.txt.tsd"), "newer");
        // a file that can't be copied (a file stands where its folder goes) stays where it is
        File uncopied = write(new File(legacy, "Blocked/deed.pdf"), "deed");
        // A plain file named Blocked at the new root stops a Blocked folder from being created
        // there.
        write(new File(StorageUtils.getDocumentsRootFolder(), "Blocked"), "a file");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs what Home posted after setup, which includes showing the migration dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = migrationDialog(home);
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        do {
            // Started services come back in order. Others started by Home are skipped, and
            // assertNotNull fails if the migration service was never started.
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!ScopedStorageMigrationService.class.getName().equals(started.getComponent().getClassName()));
        // The service runs with the intent Home sent: create, then startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(ScopedStorageMigrationService.class, started).create().startCommand(0, 1);
        waitUntil(PreferencesManager::isScopedStorageMigrationExecuted);

        assertEquals("signed", read(new File(StorageUtils.getDocumentsRootFolder(), "DigitalDNA Key A/contract.pdf.p7m")));
        assertEquals("newer", read(kept));
        assertFalse(oldSigned.exists());
        assertFalse(oldStamp.exists());
        assertEquals("deed", read(uncopied));
        assertTrue(PreferencesManager.isScopedStorageMigrationExecuted());

        // once only: old files showing up again do not bring the dialog back
        write(new File(legacy, "late.pdf"), "late");
        // Clears the dialogs recorded so far, so migrationDialog cannot find the first Home's
        // dialog.
        ShadowDialog.reset();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(migrationDialog(again));
    }
}
