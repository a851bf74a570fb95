/*
 * Tests pairing a new token through DevicePairingActivity. In the success path, the card is marked
 * not yet active and a local SmartcardActivationServer is started. The test then expects, in
 * order: the activation screen opens with a serial, the PUK and a new PIN are accepted,
 * authentication with that new PIN succeeds, a success message appears, one certificate is saved,
 * and the server records the serial. In the failure path, a wrong PIN at authentication must end
 * with an error message and no device or pairing stored. Results between screens are handed back
 * by hand through Robolectric's shadows.
 */
package com.belvovio.digitaldnang.token;

import static com.belvovio.digitaldnang.token.TokenFixtures.PUK;
import static com.belvovio.digitaldnang.token.TokenFixtures.advertise;
import static com.belvovio.digitaldnang.token.TokenFixtures.authenticate;
import static com.belvovio.digitaldnang.token.TokenFixtures.type;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvovio.digitaldnang.AppTest;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.view.DevicePairingActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.smartcardactivation.SmartcardActivationActivity;
import com.belvovio.hosts.SmartcardActivationServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PairingJobTest extends AppTest {

    /**
     * Set only by the success test; tearDown stops it only when it was started.
     */
    private SmartcardActivationServer server;

    @After
    public void tearDown() {
        // System properties outlive a single test in the same JVM, so clearing this keeps the
        // inactive-card setting from reaching other tests.
        System.clearProperty("mwlibrary.softtoken.newCardActive");
        TokenFixtures.stopBluetooth(app);
        if (server != null) server.stop();
    }

    @Test
    public void aNewTokenIsPairedActivatedAndItsCertificatesSaved() throws Exception {
        // With this property set to "false", the test expects pairing to go through
        // SmartcardActivationActivity instead of straight to authentication.
        System.setProperty("mwlibrary.softtoken.newCardActive", "false");
        // The server listens at the activation URL from the app's resources; start() returns the
        // server itself, so it can be kept for the final check and for tearDown.
        server = new SmartcardActivationServer(app.getString(R.string.smartcard_activation_server_url)).start();
        // Gives the app a connected and validated network and a fresh WorkManager, before pairing
        // starts.
        TokenFixtures.networkUp(app);
        TokenFixtures.bluetoothReady(app);
        DevicePairingActivity pairing = TokenFixtures.pickToken(app);

        // The pairing-mode advertisement is what moves the chosen token from GET_READY to the next
        // screen.
        advertise(app, true);
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
        // getNextStartedActivity then takes it.
        waitUntil(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        Intent activationIntent = shadowOf(pairing).getNextStartedActivity();
        assertEquals(SmartcardActivationActivity.class.getName(), activationIntent.getComponent().getClassName());
        String serial = activationIntent.getStringExtra("SERIAL_NUMBER");
        assertNotNull(serial);

        // The activation screen is built from the intent the pairing screen started, so it carries
        // the serial number.
        SmartcardActivationActivity activation = Robolectric.buildActivity(SmartcardActivationActivity.class, activationIntent).setup().get();
        type(activation, R.id.pukTextView, PUK);
        type(activation, R.id.newPinTextView, "24682468");
        type(activation, R.id.confirmNewPinTextView, "24682468");
        activation.findViewById(R.id.okButton).performClick();
        // isFinishing turns true once activation has completed, and only then is the result code
        // read.
        waitUntil(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // Robolectric does not return a child's result on its own, so RESULT_OK is given back to
        // the pairing screen. The main looper is then idled, so its result handling runs before
        // authentication.
        shadowOf(pairing).receiveResult(activationIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Authenticates with the PIN just set during activation, not TokenFixtures.PIN.
        authenticate(pairing, "24682468");
        waitUntil(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        Intent message = shadowOf(pairing).getNextStartedActivity();
        assertEquals(ShowMessageActivity.class.getName(), message.getComponent().getClassName());
        assertFalse(message.getBooleanExtra("ERROR", false));
        assertTrue(PreferencesManager.checkPairingStatus());
        assertEquals(1, PreferencesManager.getCertificates().size());
        // The server records the serial after the app reports it, so this is polled last.
        waitUntil(() -> server.getActivated().contains(serial));
    }

    @Test
    public void aWrongPinAtPairingLeavesNoPairedToken() throws Exception {
        // No network and no inactive-card property here, so the test expects authentication to be
        // asked for directly after the pairing-mode advertisement.
        TokenFixtures.bluetoothReady(app);
        DevicePairingActivity pairing = TokenFixtures.pickToken(app);
        advertise(app, true);
        waitUntil(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        // "11111111" differs from the token's PIN, so the expected message is cryptoki_pin_wrong.
        authenticate(pairing, "11111111");
        waitUntil(() -> shadowOf(pairing).peekNextStartedActivity() != null);
        Intent message = shadowOf(pairing).getNextStartedActivity();
        assertTrue(message.getBooleanExtra("ERROR", false));
        assertEquals(app.getString(R.string.cryptoki_pin_wrong), message.getStringExtra("MESSAGE"));
        // Neither a device nor a pairing status may remain after the failed authentication.
        assertFalse(PreferencesManager.hasDevice());
        assertFalse(PreferencesManager.checkPairingStatus());
    }
}
