/*
 * Tests configuring and using the remote signature against a local server started for each test.
 * startServer installs a test key store and rebinds PreferencesManager's statics to this test's
 * application. It then starts the server, points the identity manager at its URL, and makes the
 * phone lock-secured without biometrics, so the flows ask for the device credential. The helpers
 * replay the screens' steps in order. configureByQrCode enters the credentials, feeds QR text to
 * the reader, answers the lock request and checks the success screen. remoteFlowOtp, sign and the
 * assert methods then produce an OTP, sign files through SignFileTask and verify the results
 * against the server's certificate.
 */
package com.belvovio.digitaldnang.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.arubaremoteidentity.ArubaIdentityManager;
import com.belvovio.bit4idotp.OTPData;
import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.DraggableGridViewPager;
import com.belvovio.digitaldnang.controller.adapter.HomeGridViewAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.SignFileTask;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryEntryPoint;
import com.belvovio.digitaldnang.model.RemoteProfile;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem.ACTIONS;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.TaskActivity;
import com.belvovio.digitaldnang.view.managers.SignatureModeManagerImpl;
import com.belvovio.digitaldnang.view.remotesignature.models.QrCodeRemoteSign;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.ConfigureRemoteSignatureSuccessActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteCertificatesListActivity;
import com.belvovio.digitaldnang.view.remotesignature.ui.RemoteSignQRCodeReaderActivity;
import com.belvovio.digitaldnang.view.totp.TOTPDialog;
import com.belvovio.hosts.RemoteSignServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import dagger.hilt.android.EntryPointAccessors;

/**
 * The remote signature configured from the QR's text against the local stand-in of the
 * service (stubs/com/belvovio/hosts/RemoteSignServer), its certificates, remote signatures, the OTP.
 */
public class RemoteSignatureJobTest extends AppTest {

    /**
     * The credentials the server is started with; configure types USER and whichever password it
     * is given.
     */
    static final String USER = "mario.rossi";
    static final String PASSWORD = "Secret-pw1";

    RemoteSignServer server;

    @Before
    public void startServer() throws Exception {
        // The test key store and the rebound preferences come first, before the server is started
        // or any screen runs.
        TestAndroidKeyStore.install();
        rebindPreferencesManager();
        // start() returns the server itself, which is kept for its URL, certificate, seed and
        // counters.
        server = new RemoteSignServer(USER, PASSWORD).start();
        // The setting's address, here the local stand-in of the service.
        ArubaIdentityManager.init(server.url());
        // A phone locked by PIN, without biometrics.
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class)))
                .setCanAuthenticate(false);
    }

    /**
     * PreferencesManager binds its preferences once, in a static initializer, to the first test's
     * application; on a phone there is one application per process, so bind it to this test's.
     */
    void rebindPreferencesManager() throws Exception {
        // Each static field is replaced by reflection; the repository is rebuilt over the same
        // SharedPreferences, so both read one store.
        Class<?> manager = PreferencesManager.class;
        android.content.SharedPreferences preferences = app.getSharedPreferences(PreferencesManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        set(manager, "preferences", preferences);
        set(manager, "bit4SignToolPreferences", new com.belvovio.bit4signtool.storage.Bit4SignToolPreferencesImpl(app));
        set(manager, "profilesRepository", new com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepositoryImpl(
                new com.belvovio.digitaldnang.data.profiles.datasource.ProfilesDataSourceImpl(preferences)));
    }

    /**
     * Sets a static field: the null target passed to Field.set works only for static fields.
     */
    static void set(Class<?> owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void stopServer() {
        // Stopped after each test, so the next test starts its own server.
        server.stop();
    }

    @Test
    public void configureByQrCodeThenSignAPdfAndTwoFilesRemotely() throws Exception {
        // The profile kept by the setup must hold the server's certificate as its first one.
        ConfigureRemoteSignatureActivity configure = configureByQrCode();
        RemoteProfile profile = profiles().getRemoteProfile();
        assertEquals(server.getCertificate(), profile.getCertificatesList().get(0).getX509Certificate());

        // The remote flow's OTP (from the kept seed) on the current remote profile, then SignFileTask.
        OTPData otp = remoteFlowOtp(configure, profiles());
        // The app's OTP must equal the server's TOTP for the step of the current time, e.g. 95 000
        // ms is step 3.
        assertEquals(RemoteSignServer.totp(server.getSeed(), System.currentTimeMillis() / 30000L), otp.getOtp());
        // The OTP is set on the profile and the profile made current; sign runs SignFileTask over
        // that current profile.
        profile.setOtpData(otp);
        profiles().setCurrent(profile);
        // Inputs go in a folder under the app's files dir.
        File dir = new File(app.getFilesDir(), "in");
        dir.mkdirs();
        File pdf = new File(dir, "a.pdf");
        Files.write(pdf.toPath(), Pdf.onePage("remote"));
        // A PAdES signature over the one-page PDF, checked through its /ByteRange against the
        // server's certificate.
        Pdf.assertSignedBy(sign(configure, pdf, "application/pdf", SignatureConfiguration.SignatureType.PADES), server.getCertificate());

        // Two more files in the same session (the multiple-files job signs one after another).
        for (String name : new String[]{"b.txt", "c.txt"}) {
            File text = new File(dir, name);
            Files.write(text.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
            // CAdES over a text file gives the signed file that assertCadesSignedBy checks for
            // attached content.
            File p7m = sign(configure, text, "text/plain", SignatureConfiguration.SignatureType.CADES);
            assertCadesSignedBy(p7m, text, server.getCertificate());
        }
        // All three signatures used one server session.
        assertEquals(1, server.openSessions());
    }

    @Test
    public void certificatesListedReloadedAfterThePhoneLockAndProfileRemoved() throws Exception {
        configureByQrCode();
        // The list screen opened for USER through its companion's intent.
        RemoteCertificatesListActivity list = Robolectric.buildActivity(RemoteCertificatesListActivity.class,
                RemoteCertificatesListActivity.Companion.newIntent(app, USER)).setup().get();
        ListView view = list.findViewById(R.id.ceritificates_list_view);
        // The server offers exactly one certificate.
        assertEquals(1, view.getAdapter().getCount());

        // OK asks for the device credential; nextStarted skips any intent with another action
        // started before it.
        list.onButtonOk(view);
        ShadowActivity shadowList = shadowOf(list);
        ShadowActivity.IntentForResult lock = nextStarted(shadowList, KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        // The server's list count before the lock is answered, so the reload shows as exactly one
        // more call.
        int lists = server.certificateLists();
        shadowList.receiveResult(lock.intent, Activity.RESULT_OK, null);
        // Reloaded from the service: the profile is stored again with its certificate.
        await(() -> server.certificateLists() == lists + 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(server.getCertificate(),
                PreferencesManager.getProfileByName(USER).getCertificatesList().get(0).getX509Certificate());

        // Removing asks for confirmation. Pressing the positive button and idling the looper must
        // finish the screen, clear the remote profile and unset the remote signature flag.
        list.removeRemoteSignature(view);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.isFinishing());
        assertNull(profiles().getRemoteProfile());
        assertFalse(PreferencesManager.isRemoteSignatureConfigured());
    }

    @Test
    public void wrongPasswordAndWrongOtpAreRefused() throws Exception {
        // A wrong password, which the server refuses at the credentials step.
        ConfigureRemoteSignatureActivity refused = configure("not-the-password");
        ShadowActivity shadowRefused = shadowOf(refused);
        // Waits for the first activity started for a result, which must be the error message.
        await(() -> shadowRefused.peekNextStartedActivityForResult() != null);
        // The service's refusal shown as an error, and no QR reader.
        Intent shown = shadowRefused.getNextStartedActivityForResult().intent;
        assertEquals(ShowMessageActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("ERROR", false));
        // Nothing else was started, so the QR reader never opened.
        assertNull(shadowRefused.getNextStartedActivityForResult());
        assertFalse(PreferencesManager.isRemoteSignatureConfigured());

        // A correct setup in the same test, after the refused one.
        ConfigureRemoteSignatureActivity configure = configureByQrCode();
        RemoteProfile profile = profiles().getRemoteProfile();
        String good = remoteFlowOtp(configure, profiles()).getOtp();
        // A code sure to differ from the right one: '111111' when the right code is '000000',
        // otherwise '000000'.
        profile.setOtpData(new OTPData(good.equals("000000") ? "111111" : "000000", new Date(), new Date()));
        profiles().setCurrent(profile);
        File text = new File(app.getFilesDir(), "d.txt");
        Files.write(text.toPath(), "d".getBytes(StandardCharsets.UTF_8));
        // A wrong OTP must make signing throw CryptokiException with no server session left open.
        try {
            sign(configure, text, "text/plain", SignatureConfiguration.SignatureType.CADES);
            fail("signed with a wrong OTP");
        } catch (CryptokiException expected) {
            assertEquals(0, server.openSessions());
        }
        // the right OTP then opens a session and signs
        profile.setOtpData(remoteFlowOtp(configure, profiles()));
        profiles().setCurrent(profile);
        // With the right OTP the same file signs and verifies.
        assertCadesSignedBy(sign(configure, text, "text/plain", SignatureConfiguration.SignatureType.CADES), text, server.getCertificate());
    }

    @Test
    public void configuredAgainTheKeptSeedStillGivesTheOtp() throws Exception {
        ShadowActivity first = shadowOf(configureByQrCode());
        // Empties the first configure screen's queue of started-for-result intents; the loop body
        // is empty because each call removes one.
        while (first.getNextStartedActivityForResult() != null) {
            // the first run's screens, already seen
        }
        // Configured again for the same user; the OTP from the kept seed must still equal the
        // server's TOTP.
        ConfigureRemoteSignatureActivity configure = configureByQrCode();
        assertEquals(RemoteSignServer.totp(server.getSeed(), System.currentTimeMillis() / 30000L),
                remoteFlowOtp(configure, profiles()).getOtp());
    }

    @Test
    public void homeOtpWidgetShowsTheCodeTheServerAccepts() throws Exception {
        configureByQrCode();
        // Home is built after the setup, so its widget list holds a GENERATE_OTP item.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeGridViewAdapter adapter = (HomeGridViewAdapter)
                ((DraggableGridViewPager) home.findViewById(R.id.draggable_grid_view_pager)).getAdapter();
        WidgetItem otpWidget = null;
        // The last GENERATE_OTP widget in adapter order is used; if there is none, assertNotNull
        // fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            WidgetItem item = (WidgetItem) adapter.getItem(i);
            if (item.getAssignedAction() == ACTIONS.GENERATE_OTP) otpWidget = item;
        }
        assertNotNull(otpWidget);
        // Clicking the widget first asks for the device credential.
        home.onWidgetClickedItem(otpWidget, null);
        ShadowActivity shadowHome = shadowOf(home);
        ShadowActivity.IntentForResult lock = nextStarted(shadowHome, KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        shadowHome.receiveResult(lock.intent, Activity.RESULT_OK, null);
        // Runs the main looper for 10 ms so the work after the lock's result can add the dialog.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        TOTPDialog dialog = null;
        // The TOTPDialog is looked up among Home's fragments; the last one found wins.
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TOTPDialog) dialog = (TOTPDialog) fragment;
        }
        assertNotNull(dialog);
        // Spaces in the shown text are removed before comparing.
        String shown = ((TextView) dialog.requireView().findViewById(R.id.otpTextView)).getText().toString().replace(" ", "");
        assertEquals(RemoteSignServer.totp(server.getSeed(), System.currentTimeMillis() / 30000L), shown);
    }

    // ---- the job's steps, as the screens join them

    ProfilesRepository profiles() {
        // The repository that the app's Hilt graph provides, fetched again on each call.
        return EntryPointAccessors.fromApplication(app, ProfilesRepositoryEntryPoint.class).profilesRepository();
    }

    /** The configure screen with the credentials typed and its button pressed. */
    ConfigureRemoteSignatureActivity configure(String password) {
        ConfigureRemoteSignatureActivity configure = Robolectric.buildActivity(ConfigureRemoteSignatureActivity.class).setup().get();
        ((TextInputLayout) configure.findViewById(R.id.editTextUsername)).getEditText().setText(USER);
        ((TextInputLayout) configure.findViewById(R.id.editTextPassword)).getEditText().setText(password);
        // The scan button submits the credentials; callers then wait for what it starts.
        configure.findViewById(R.id.buttonScanQrCode).performClick();
        return configure;
    }

    /** Credentials → certificates → QR text → seed → phone's lock → profile kept → success screen. */
    ConfigureRemoteSignatureActivity configureByQrCode() throws Exception {
        // Device reports are counted first, so the new report is the one at index reports.
        int reports = server.getDeviceReports().size();
        ConfigureRemoteSignatureActivity configure = configure(PASSWORD);
        ShadowActivity shadowConfigure = shadowOf(configure);
        // Waits for the credentials check to start the reader for a result.
        await(() -> shadowConfigure.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toReader = shadowConfigure.getNextStartedActivityForResult();
        assertEquals(RemoteSignQRCodeReaderActivity.class.getName(), toReader.intent.getComponent().getClassName());

        // The camera's decoded text: the QR's JSON.
        RemoteSignQRCodeReaderActivity reader = Robolectric.buildActivity(RemoteSignQRCodeReaderActivity.class, toReader.intent).setup().get();
        // The QR text as JSON: the seed URL the server gives for 'grp7', the user and a device
        // name.
        String qr = "{\"url\":\"" + server.seedUrl("grp7") + "\",\"username\":\"" + USER + "\",\"name_device\":\"Pixel\"}";
        // The reader's callback is called directly with the parsed QR.
        reader.onResult(QrCodeRemoteSign.Companion.createFromJsonString(qr));
        ShadowActivity shadowReader = shadowOf(reader);
        // The seed came; the phone's lock is asked (after the camera permission's request).
        ShadowActivity.IntentForResult lock = nextStarted(shadowReader, KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        // Confirming the lock lets the reader finish after reporting the device to the server.
        shadowReader.receiveResult(lock.intent, Activity.RESULT_OK, null);
        await(reader::isFinishing);
        // Exactly one new device report, and it carries status OK.
        assertEquals(reports + 1, server.getDeviceReports().size());
        assertTrue(server.getDeviceReports().get(reports).contains("\"status_device\":\"OK\""));
        assertEquals(Activity.RESULT_OK, shadowReader.getResultCode());

        // The reader's result is handed back to the configure screen by hand, which must then
        // start the success screen and mark the remote signature as configured.
        shadowConfigure.receiveResult(toReader.intent, Activity.RESULT_OK, shadowReader.getResultIntent());
        Intent success = shadowConfigure.getNextStartedActivity();
        assertEquals(ConfigureRemoteSignatureSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(PreferencesManager.isRemoteSignatureConfigured());
        // The success screen leads Home.
        ConfigureRemoteSignatureSuccessActivity done = Robolectric.buildActivity(ConfigureRemoteSignatureSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.buttonHome).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // The configure activity is returned for use as the TaskActivity for the OTP flow and
        // signing.
        return configure;
    }

    /** The signing screens' remote flow (after the phone's lock): the OTP made from the kept seed. */
    static OTPData remoteFlowOtp(TaskActivity activity, ProfilesRepository profiles) {
        AtomicReference<OTPData> result = new AtomicReference<>();
        SignatureModeManagerImpl manager = new SignatureModeManagerImpl();
        manager.setup(activity, profiles);
        // The callback stores the OTP and returns Unit, as the Kotlin function type expects.
        manager.startRemoteSignatureFlow(otp -> {
            result.set(otp);
            return kotlin.Unit.INSTANCE;
        });
        // Read right after startRemoteSignatureFlow returns, so it is null unless the callback has
        // already run by then.
        return result.get();
    }

    /** Runs the app's SignFileTask over the current (remote) profile; returns the signed file. */
    static File sign(Activity activity, File input, String mime, SignatureConfiguration.SignatureType type) throws Exception {
        SignatureConfiguration configuration = new SignatureConfiguration();
        configuration.setType(type);
        configuration.setPin("");
        configuration.setFileToSignPath(new FileInfo(input.getAbsolutePath(), input.getName(), mime, input.length()));
        AtomicReference<AsyncTaskResult> result = new AtomicReference<>();
        SignFileTask task = new SignFileTask(activity, "signing");
        // The listener is set before execute, so the result cannot be missed.
        task.setTaskCompletedListener(result::set);
        task.execute(configuration);
        await(() -> result.get() != null);
        // A failed task rethrows its exception, e.g. the CryptokiException expected for a wrong
        // OTP.
        if (result.get().getException() != null) throw result.get().getException();
        // The task's value is the signed file's path.
        return new File((String) result.get().getValue());
    }

    static void assertCadesSignedBy(File p7m, File original, X509Certificate expected) throws Exception {
        // An attached CMS: its content read back must equal the original bytes, and the first
        // signer must verify with the given certificate.
        CMSSignedData cms = new CMSSignedData(Files.readAllBytes(p7m.toPath()));
        assertArrayEquals(Files.readAllBytes(original.toPath()), (byte[]) cms.getSignedContent().getContent());
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(expected)));
    }

    static ShadowActivity.IntentForResult nextStarted(ShadowActivity activity, String action) throws InterruptedException {
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<>();
        // Drains the started-for-result queue until an intent with the wanted action appears; any
        // earlier intent with another action is dropped for good.
        await(() -> {
            ShadowActivity.IntentForResult next;
            // Draining stops once a match is found, so later intents stay queued.
            while (found.get() == null && (next = activity.getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s; a final idle
        // and check then fail with 'condition not reached'.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
