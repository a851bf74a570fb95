/*
 * Sets up a paired Key and its saved certificates for tests, then signs files with it. pair makes
 * the simulated reader both the device in pairing and the current device. It then runs PairingTask
 * and GetCertificatesTask through run, and saves the certificates read with PIN. sign reads the
 * certificates again with the same PIN and signs over the paired Key, so it expects pair to have
 * run first. run and idleUntil turn the app's asynchronous tasks into blocking calls: they pump
 * the Robolectric main looper until a completion listener has stored a result.
 */
package com.belvovio.digitaldnang.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.GetCertificatesTask;
import com.belvovio.digitaldnang.controller.task.PairingTask;
import com.belvovio.digitaldnang.extensions.ProfilesUtils;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Gives the app a DigitalDNA Key profile as the pairing screen saves it: the key in pairing made
 * the current device, PairingTask storing its beacon ids and connection key, and the certificates
 * read with the PIN saved through PreferencesManager.
 */
public final class KeyProfile {

    /**
     * The Key's PIN: pair and sign use it to read the certificates, sign uses it as the signing
     * PIN, and TokenOtpJobTest types the same value into the authentication screen.
     */
    public static final String PIN = "12345678";

    private KeyProfile() {
    }

    public static void pair(Activity activity) {
        // The shadow Bluetooth adapter is switched on before any task touches Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDeviceInfo key = new BluetoothDeviceInfo(BTReaderNG.SIMULATED_DEVICE_NAME, BTReaderNG.SIMULATED_DEVICE_ADDRESS);
        PreferencesManager.setCurrentDeviceInPairing(key);
        // The current device is taken from what was just stored as in pairing, so both hold the
        // simulated reader when PairingTask runs.
        PreferencesManager.setCurrentDevice(PreferencesManager.getCurrentDeviceInPairing());

        PairingTask pairing = new PairingTask(activity, "pairing");
        pairing.setSilentMode(true);
        // The task gets the device name as its only argument.
        AsyncTaskResult<?> paired = run(pairing, key.getName());
        // Pairing counts as done only with no exception and a value of exactly Boolean.TRUE; a
        // null or false value fails as well.
        if (paired.getException() != null || !Boolean.TRUE.equals(paired.getValue())) {
            throw new AssertionError("pairing failed", paired.getException());
        }

        GetCertificatesTask read = new GetCertificatesTask(activity, "certificates");
        read.setSilentMode(true);
        AsyncTaskResult<?> certificates = run(read, PIN);
        if (certificates.getException() != null) {
            throw new AssertionError("reading the certificates failed", certificates.getException());
        }
        // The in-pairing entry is cleared only after both tasks succeed. The certificate array the
        // task returned is then saved as a list.
        PreferencesManager.removeDeviceInPairing();
        PreferencesManager.saveCertificates(Arrays.asList((CryptokiCertificate[]) certificates.getValue()));
    }

    /**
     * Signs (CAdES) with the app's signer over the paired Key, into the documents folder that
     * signing uses for a Key profile and the history reads; returns the signed file.
     */
    public static File sign(Context context, File input) throws Exception {
        // Every certificate with a private key overwrites signer, so the last such one in the
        // provider's order is used; with none, signer stays null.
        CryptokiCertificate signer = null;
        for (CryptokiCertificate c : CryptokiProvider.getInstance().getCertificates(context, PIN)) {
            if (c.hasPrivateKey()) {
                signer = c;
            }
        }
        // Copied to a final local so the lambda below can capture it; that lambda returns this
        // certificate whatever usage is asked for.
        final CryptokiCertificate certificate = signer;
        SignatureConfiguration configuration = new SignatureConfiguration();
        configuration.setType(SignatureConfiguration.SignatureType.CADES);
        configuration.setPin(PIN);
        configuration.setFileToSignPath(new FileInfo(input.getAbsolutePath(), input.getName(), "text/plain", input.length()));
        // The output base path is what ProfilesUtils gives for a null first argument and true.
        configuration.setOutputBasePath(ProfilesUtils.generateDocumentsBasePath(null, context, true));
        FileSignerFactory.getSigner(context, configuration, null, usage -> certificate).sign(null);
        // The signed path is read from the configuration only after sign(null) has returned.
        return new File(configuration.getSignedFilePath());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static AsyncTaskResult<?> run(CryptokiAsyncTask task, String argument) {
        AtomicReference<AsyncTaskResult<?>> result = new AtomicReference<>();
        // The listener is set before execute, so a completion cannot be missed.
        task.setTaskCompletedListener(result::set);
        // The String array is passed as the varargs array itself, so the task gets exactly one
        // argument.
        task.execute((Object[]) new String[]{argument});
        // Blocks until the listener has stored a result, within idleUntil's deadline.
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    public static void idleUntil(BooleanSupplier done) {
        // A 30 s deadline measured on the wall clock, since the tasks run on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs everything queued on the main looper so callbacks posted there can fire, then
            // sleeps 10 ms so other threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without checking done,
                // so a caller such as run may get a null result.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
