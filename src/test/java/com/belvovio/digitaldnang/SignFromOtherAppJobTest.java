/*
 * Drives SignFromOtherAppActivity with two kinds of incoming intent and checks each signed result
 * outside the app. Before each test, pairTheKey writes what a finished pairing leaves: the
 * simulated reader as the current device, the beacon ids in "deviceconfig" and the certificates
 * read with the PIN. Then it asserts that PreferencesManager accepts the pairing. An ACTION_SEND
 * of a text file is followed to the type screen and then through
 * SignJobTest.signThroughTheTypeScreen. An ACTION_VIEW of a .ddnasr JSON request goes straight to
 * the PIN screen, whose answer is fed back until the message screen names the signed file.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.belvovio.ble.BTReaderNG;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.SignFromOtherAppActivity;
import com.belvovio.digitaldnang.view.SignatureTypeSelectionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.spongycastle.cms.CMSSignedData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** A file shared by another app, and a .ddnasr signing request, signed with the paired key. */
public class SignFromOtherAppJobTest extends AppTest {

    /** The state the pairing leaves: the key, its beacon ids and its certificates read with the PIN. */
    @Before
    public void pairTheKey() throws Exception {
        // The simulated reader's name and address come from BTReaderNG's constants.
        PreferencesManager.setCurrentDevice(new BluetoothDeviceInfo(BTReaderNG.SIMULATED_DEVICE_NAME, BTReaderNG.SIMULATED_DEVICE_ADDRESS));
        // commit() writes synchronously, so the pairing check a few lines below already sees major
        // and minor set to 1.
        app.getSharedPreferences("deviceconfig", Context.MODE_PRIVATE).edit()
                .putInt("device_major", 1).putInt("device_minor", 1).commit();
        // The certificates are read from the token with the PIN; saveCertificates must report
        // success.
        assertTrue(PreferencesManager.saveCertificates(Arrays.asList(CryptokiProvider.getInstance().getCertificates(app, SignJobTest.PIN))));
        // If any part of the pairing state is missing, the failure happens here rather than later
        // inside a signing step.
        assertTrue(PreferencesManager.checkPairingStatus());
    }

    @Test
    public void aFileSharedByAnotherAppIsSignedAsCades() throws Exception {
        byte[] text = "minutes of the meeting\n".getBytes(StandardCharsets.UTF_8);
        File shared = write("minutes.txt", text);
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, SignFromOtherAppActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        SignFromOtherAppActivity other = Robolectric.buildActivity(SignFromOtherAppActivity.class, send).setup().get();
        other.findViewById(R.id.buttonSign).performClick();
        Intent toType = shadowOf(other).getNextStartedActivity();
        assertEquals(SignatureTypeSelectionActivity.class.getName(), toType.getComponent().getClassName());
        // The type screen is told that the file came from another app.
        assertTrue(toType.getBooleanExtra("external_app", false));

        // A null file name accepts whatever name the type screen shows.
        File signed = SignJobTest.signThroughTheTypeScreen(toType, null);
        assertTrue(signed.getName(), signed.getName().endsWith(".p7m"));
        CMSSignedData cms = new CMSSignedData(Files.readAllBytes(signed.toPath()));
        // The CMS carries the content inside it, so the encapsulated bytes must equal the shared
        // text.
        assertArrayEquals(text, (byte[]) cms.getSignedContent().getContent());
        SignJobTest.assertCmsVerifies(cms, SignJobTest.certificate());
    }

    @Test
    public void aSigningRequestAsksThePinAndSignsItsDocument() throws Exception {
        String xml = "<invoice><total>12.50</total></invoice>";
        // The request is JSON with the file name and the content in Base64; NO_WRAP keeps the
        // encoding on one line with no newlines.
        JSONObject request = new JSONObject()
                .put("fileName", "invoice.xml")
                .put("fileContent", Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        File requestFile = write("request.ddnasr", request.toString().getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app, SignFromOtherAppActivity.class)
                .setDataAndType(Uri.fromFile(requestFile), "application/octet-stream");
        SignFromOtherAppActivity other = Robolectric.buildActivity(SignFromOtherAppActivity.class, view).setup().get();
        // The request needs no tap: setup() alone leads the activity to start the PIN screen.
        Intent toPin = shadowOf(other).getNextStartedActivity();
        assertEquals(String.valueOf(toPin.getExtras()), AuthenticationActivity.class.getName(), toPin.getComponent().getClassName());
        // The PIN is delivered as the PIN screen's result, as if the user had typed it.
        shadowOf(other).receiveResult(toPin, Activity.RESULT_OK, new Intent().putExtra("auth_pin_value", SignJobTest.PIN));

        Intent[] shown = new Intent[1];
        // waitFor keeps idling the main looper until the message screen has been started.
        SignJobTest.waitFor(() -> (shown[0] = shadowOf(other).getNextStartedActivity()) != null);
        assertEquals(ShowMessageActivity.class.getName(), shown[0].getComponent().getClassName());
        String path = shown[0].getStringExtra("SIGNED_FILE_PATH");
        assertNotNull(String.valueOf(shown[0].getExtras()), path);
        // an XML document in a request is signed as XAdES, enveloped in the document itself
        org.w3c.dom.Document signed = SignJobTest.parse(Files.readAllBytes(new File(path).toPath()));
        // The root is still invoice, so the signature was added inside the document and did not
        // wrap it.
        assertEquals("invoice", signed.getDocumentElement().getLocalName());
        assertTrue(SignJobTest.xmlSignatureValid(signed, SignJobTest.certificate()));
    }

    /**
     * Writes under cache/shared and creates the directory on first use; an existing file is
     * overwritten.
     */
    private File write(String name, byte[] content) throws Exception {
        File dir = new File(app.getCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }
}
