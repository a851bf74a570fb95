/*
 * Drives the signature settings' cloud choice end to end against a LocalCloudServer started for
 * each test. Each cloud test picks Dropbox or Google Drive in the settings sheet and completes
 * sign-in, then runs the two scheduled jobs by hand through runJob. It checks that the signed
 * document is uploaded, that the history databases are merged in both directions, and that a local
 * deletion also removes the remote copy. setUp resets the sync library's static state and seeds
 * one Key A operation and one signed file, while otherDeviceHistory builds a Key B database to
 * preload on the server. The last test calls MergeDatabasesUseCase directly on two local Room
 * files.
 */
package com.belvovio.digitaldnang.history;

import static com.belvovio.digitaldnang.history.HistoryJobTest.KEY_A;
import static com.belvovio.digitaldnang.history.HistoryJobTest.KEY_B;
import static com.belvovio.digitaldnang.history.HistoryJobTest.insert;
import static com.belvovio.digitaldnang.history.HistoryJobTest.op;
import static com.belvovio.digitaldnang.history.HistoryJobTest.run;
import static com.belvovio.digitaldnang.history.HistoryJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.cloudstorages.CloudStorage;
import com.belvovio.bit4cloudsynchronizer.managers.dropbox.DropboxManager;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorageImpl;
import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.service.OperationsDatabaseService;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.model.SignedFile;
import com.belvovio.digitaldnang.view.SettingsSignatureActivity;
import com.belvovio.historymanager.data.LocalDatabase;
import com.belvovio.historymanager.data.entities.OperationEntity;
import com.belvovio.historymanager.filters.OperationFilterState;
import com.belvovio.historymanager.repository.HistoryOperationsRepositoryImpl;
import com.belvovio.historymanager.usecases.ListOperationsUseCase;
import com.belvovio.historymanager.usecases.MergeDatabasesUseCase;
import com.belvovio.hosts.LocalCloudServer;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud row of the signature settings, then the documents and the history
 * database kept in step with the chosen cloud (the local stand-in of its server).
 */
public class CloudSyncJobTest extends AppTest {

    /**
     * Path relative to the documents root, whose first folder is KEY_A. The same relative path is
     * where the server keeps the uploaded copy: after a leading slash on Dropbox, and under
     * DigitalDNA-NG/ on Drive.
     */
    private static final String SIGNED = "DigitalDNA Key A/contract.pdf.p7m";

    /**
     * A new folder for each test. It holds the server's files and the scratch copies that
     * identities writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalCloudServer server;
    private File signed;

    @Before
    public void setUp() throws Exception {
        // The server root is a new empty temporary folder, so every test starts with no remote
        // files. The returned server is kept for url(), the put and read calls, and stop().
        server = new LocalCloudServer(tmp.newFolder()).start();
        // Points the sync library at the local server. tearDown sets the host back to null so no
        // later test is aimed at a stopped server.
        Bit4CloudSynchronizer.setApiHost(server.url());
        // the library's process-wide state, as a fresh process has it
        Bit4CloudSynchronizer.removeCloudStorages();
        // The Dropbox client lives in a static field, so reflection clears it. Otherwise a client
        // set up in an earlier test in the same JVM would carry over into this one.
        Field client = DropboxManager.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Clears any sign-in result left by an earlier test, so it is not picked up when the
        // settings screen resumes.
        AuthActivity.result = null;

        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        PreferencesManager.setGooglePlayServicesGDPRIsAccepted();
        // Built the same way deleteHere compares against, because File.equals compares paths. Its
        // content "signed" is what the Dropbox test expects to read back from the server.
        signed = new File(StorageUtils.getDocumentsRootFolder(), SIGNED);
        signed.getParentFile().mkdirs();
        Files.write(signed.toPath(), "signed".getBytes());
        // Opens the app's own history database under the name the app uses, adds one visible Key A
        // operation and closes it. The jobs then open that file themselves, and the merge checks
        // look for KEY_A in the uploaded copy.
        LocalDatabase local = Room.databaseBuilder(app, LocalDatabase.class, LocalDatabase.DATABASE_NAME).build();
        insert(local, op(OperationEntity.CHANGE_PIN, KEY_A, "here"));
        local.close();
    }

    @After
    public void tearDown() {
        server.stop();
        Bit4CloudSynchronizer.setApiHost(null);
    }

    /** The history database of "another device", as it uploads it. */
    private byte[] otherDeviceHistory() throws Exception {
        // Uses a different database name so it does not touch LocalDatabase.DATABASE_NAME. Closing
        // before reading lets SQLite write everything into the main file, so the bytes returned
        // form a complete database.
        LocalDatabase other = Room.databaseBuilder(app, LocalDatabase.class, "other-device.db").build();
        insert(other, op(OperationEntity.CLIENT_AUTH, KEY_B, "there"));
        other.close();
        // getDatabasePath resolves the same location Room used for that name.
        return Files.readAllBytes(app.getDatabasePath("other-device.db").toPath());
    }

    /** Identity names of the visible operations in a history database file. */
    private List<String> identities(byte[] content) throws Exception {
        // The bytes are written to a new temporary file because SQLiteDatabase opens only paths.
        File f = tmp.newFile();
        Files.write(f.toPath(), content);
        List<String> names = new ArrayList<>();
        // Counts only rows whose status is "0". try-with-resources closes the cursor and the
        // database even when opening or querying throws. The exception then reaches holds(), which
        // treats a missing or half-written file as "not yet".
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery("SELECT identity_name FROM operations WHERE status = ?", new String[]{"0"})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private List<String> localHistory() throws InterruptedException {
        // Opens the app's database afresh and closes it in finally, so it never stays open beside
        // the instances the jobs or the next test build on the same file.
        LocalDatabase db = Room.databaseBuilder(app, LocalDatabase.class, LocalDatabase.DATABASE_NAME).build();
        try {
            ListOperationsUseCase list = new ListOperationsUseCase(new HistoryOperationsRepositoryImpl(db));
            // An empty OperationFilterState is passed, and run blocks until the suspend list call
            // returns.
            List<OperationEntity> all = run((s, c) -> list.list(new OperationFilterState(), c));
            List<String> names = new ArrayList<>();
            for (OperationEntity e : all) names.add(e.getIdentityName());
            return names;
        } finally {
            db.close();
        }
    }

    /** Settings → signature → the cloud row → the given cloud in the sheet. */
    private ActivityController<SettingsSignatureActivity> chooseCloud(int label) {
        // setup() takes the activity through create, start and resume, so the cloud row is ready
        // to click.
        ActivityController<SettingsSignatureActivity> controller = Robolectric.buildActivity(SettingsSignatureActivity.class).setup();
        SettingsSignatureActivity settings = controller.get();
        settings.findViewById(R.id.cloud_storage).performClick();
        // The option sheet is the latest dialog shown, opened by the click above.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // A dialog is not laid out on its own under Robolectric, and RecyclerView creates no child
        // rows before measure and layout. The fixed 1000 by 2000 px box makes the options exist as
        // children; without it getChildCount is 0 and the search always fails.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1000, 2000);
        String text = settings.getString(label);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView t = options.getChildAt(i).findViewById(R.id.actionTextView);
            // Compares the visible text with the label resource, so the order of the options does
            // not matter.
            if (t != null && text.contentEquals(t.getText())) {
                options.getChildAt(i).performClick();
                // The condition is already true, so waitFor returns at once, but only after idling
                // the main looper once. That runs whatever the click posted.
                waitFor(() -> true);
                return controller;
            }
        }
        // Reached when no laid-out row carries that label.
        throw new AssertionError("no option " + text);
    }

    /** Runs a JobService's job as the JobScheduler does when its time comes. */
    static void runJob(Class<? extends JobService> service, int id) throws Exception {
        // JobParameters is created by reflection, using its declared constructor with the most
        // parameters.
        Constructor<?> biggest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (biggest == null || c.getParameterCount() > biggest.getParameterCount()) biggest = c;
        }
        Class<?>[] types = biggest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            // Fills each parameter by type: every int gets id (any second int would get it too),
            // every boolean false, every long 0, and anything else null. For example, a
            // constructor taking (int, Bundle, boolean) would receive {id, null, false}.
            args[i] = types[i] == int.class ? id : types[i] == boolean.class ? false : types[i] == long.class ? 0L : null;
        }
        biggest.setAccessible(true);
        // Only onCreate runs before onStartJob is called directly. The scheduler is not involved,
        // and the return value is ignored. Callers wait with waitFor for the work that the job
        // starts.
        JobService job = Robolectric.buildService(service).create().get();
        job.onStartJob((JobParameters) biggest.newInstance(args));
    }

    private boolean pending(int id) {
        // A non-null pending job means the app has scheduled a job with this id.
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id) != null;
    }

    /** Deletes the signed file as the history's files tab does. */
    private void deleteHere() {
        // removeSignedFile takes a position, so the index of the signed file in HistoryManager's
        // list is looked up first.
        List<SignedFile> files = HistoryManager.getInstance().getSignedFiles();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getFile().equals(signed)) {
                assertTrue(HistoryManager.getInstance().removeSignedFile(i));
                return;
            }
        }
        throw new AssertionError("signed file not listed");
    }

    /**
     * Lets the polling lambdas throw checked exceptions, such as the IO and SQLite errors from the
     * server reads and from identities.
     */
    interface Probe {
        boolean get() throws Exception;
    }

    /**
     * Any exception counts as false, so waitFor keeps polling while a remote file is absent or not
     * yet readable, and fails only on its timeout.
     */
    private static boolean holds(Probe probe) {
        try {
            return probe.get();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void dropboxKeepsDocumentsAndHistoryInStep() throws Exception {
        // The remote history already holds another device's Key B operation before sign-in, so the
        // history job has something to pull down as well as to push.
        server.putDropboxFile("/app.db", otherDeviceHistory());

        ActivityController<SettingsSignatureActivity> settings = chooseCloud(R.string.dropbox_label);
        // Choosing Dropbox must start its AuthActivity. The test only checks the intent and then
        // completes the sign-in through LocalCloudServer.signInDropbox.
        Intent signIn = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        LocalCloudServer.signInDropbox();
        // back from the sign-in
        settings.pause().resume();
        // After the resume, Dropbox is stored as the current cloud and job 1500 is scheduled.
        assertEquals(CloudStorage.DROPBOX, new Bit4CloudSyncStorageImpl(app).getCurrentCloudStorage());
        assertTrue(pending(1500));

        // The document job uploads the signed file under its relative path; the poll waits until
        // the server has a copy.
        runJob(CloudStorageSyncService.class, 1500);
        waitFor(() -> holds(() -> server.dropboxFile("/" + SIGNED) != null));
        assertEquals("signed", new String(server.dropboxFile("/" + SIGNED)));

        // The history job must leave KEY_A in the uploaded database and keep KEY_B there, and the
        // local database must then hold both. This shows the merge ran in both directions.
        runJob(OperationsDatabaseService.class, 1550);
        waitFor(() -> holds(() -> identities(server.dropboxFile("/app.db")).contains(KEY_A)));
        assertTrue(identities(server.dropboxFile("/app.db")).contains(KEY_B));
        assertTrue(localHistory().containsAll(List.of(KEY_A, KEY_B)));

        // Removing the file through the history's list and rerunning the document job must delete
        // the remote copy and the local file.
        deleteHere();
        runJob(CloudStorageSyncService.class, 1500);
        waitFor(() -> holds(() -> server.dropboxFile("/" + SIGNED) == null));
        assertFalse(signed.exists());
    }

    @Test
    public void googleDriveKeepsDocumentsAndHistoryInStep() throws Exception {
        // Drive keeps the app's files under DigitalDNA-NG/, so the other device's history is
        // preloaded at that path.
        server.putDriveFile("DigitalDNA-NG/app.db", otherDeviceHistory());
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        SettingsSignatureActivity settings = chooseCloud(R.string.google_drive_label).get();
        // the silent sign-in fails (no Google account on the phone), so the sign-in screen opens
        waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        // Answers the sign-in screen with LocalCloudServer's Google result. The following
        // waitFor(() -> true) idles the main looper once, so the result is handled before the
        // checks.
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, LocalCloudServer.googleSignInResult());
        waitFor(() -> true);
        assertEquals(CloudStorage.GOOGLE_DRIVE, new Bit4CloudSyncStorageImpl(app).getCurrentCloudStorage());
        // Here both jobs, 1500 and 1550, must be scheduled right after sign-in.
        assertTrue(pending(1500));
        assertTrue(pending(1550));

        // The same document, history and delete sequence as the Dropbox test, read back through
        // driveFile.
        runJob(CloudStorageSyncService.class, 1500);
        waitFor(() -> holds(() -> server.driveFile("DigitalDNA-NG/" + SIGNED) != null));

        runJob(OperationsDatabaseService.class, 1550);
        waitFor(() -> holds(() -> identities(server.driveFile("DigitalDNA-NG/app.db")).contains(KEY_A)));
        assertTrue(identities(server.driveFile("DigitalDNA-NG/app.db")).contains(KEY_B));
        assertTrue(localHistory().containsAll(List.of(KEY_A, KEY_B)));

        deleteHere();
        runJob(CloudStorageSyncService.class, 1500);
        waitFor(() -> holds(() -> server.driveFile("DigitalDNA-NG/" + SIGNED) == null));
    }

    @Test
    public void mergeKeepsLocalDeletionsAndRefusesWhatIsNotADatabase() throws Exception {
        // Builds the local side: one Key B operation, inserted and then deleted through the
        // repository.
        LocalDatabase local = Room.databaseBuilder(app, LocalDatabase.class, LocalDatabase.DATABASE_NAME).build();
        HistoryOperationsRepositoryImpl repository = new HistoryOperationsRepositoryImpl(local);
        OperationEntity mine = op(OperationEntity.CLIENT_AUTH, KEY_B, "deleted here");
        insert(local, mine);
        run((s, c) -> repository.delete(mine, c));
        // the other device still has it visible, plus one of its own
        LocalDatabase other = Room.databaseBuilder(app, LocalDatabase.class, "other-device.db").build();
        // The same entity, with the same UUID, is inserted still visible into the other database.
        insert(other, mine);
        insert(other, op(OperationEntity.UNLOCK_PIN, KEY_B, "new there"));
        other.close();

        // The merge takes an array of downloaded database files and returns true when it succeeds.
        MergeDatabasesUseCase merge = new MergeDatabasesUseCase(repository);
        File downloaded = app.getDatabasePath("other-device.db");
        assertTrue(HistoryJobTest.<Boolean>run((s, c) -> merge.mergeToLocalDatabase(new File[]{downloaded}, c)));
        // Lists with status 0 and name KEY_B. Only "new there" may appear, so the other device's
        // visible copy of the same UUID did not undo the local deletion.
        List<OperationEntity> visible = run((s, c) -> new ListOperationsUseCase(repository).list(new OperationFilterState(0, KEY_B, null), c));
        assertEquals(1, visible.size());
        assertEquals("new there", visible.get(0).getDescription());

        // The file is named app.db but holds plain text, and the merge must return false for it
        // rather than throw.
        File notADatabase = tmp.newFile("app.db");
        Files.write(notADatabase.toPath(), "not sqlite".getBytes());
        assertFalse(HistoryJobTest.<Boolean>run((s, c) -> merge.mergeToLocalDatabase(new File[]{notADatabase}, c)));
        local.close();
    }
}
