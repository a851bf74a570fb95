/*
 * Runs the timestamp flow end to end against a MockWebServer on loopback that answers through a
 * LocalTimestampServer, with a provider saved in the app's repository that points at it. The
 * helpers chain the screens. fromTheGallery goes from Home's widget through the gallery pick to
 * the timestamp screen's intent. timestamp picks a format and presses Continue to get the message
 * screen's intent. verifyFromTheMessage opens the verifier from that message and returns its first
 * level of nodes. One test timestamps a PDF and a photo and checks both tokens; the other checks
 * the messages for a rejected password and for a server that is gone.
 */
package com.belvovio.digitaldnang;

import static com.belvovio.digitaldnang.VerifyTsFixtures.pdf;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static com.belvovio.digitaldnang.VerifyTsFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.bit4signtool.timestamp.data.datasource.TimestampProviderDataSourceImpl;
import com.belvovio.bit4signtool.timestamp.data.repository.TimestampProviderRepositoryImpl;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;
import com.belvovio.bit4signtool.verifiers.extensions.SignatureUtils;
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils;
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;
import com.belvovio.bit4utils.extensions.DateTimeUtils;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.timestamp.TimestampTypeSelectionActivity;
import com.belvovio.digitaldnang.view.verifier.ui.detailsignature.VerifierDetailSignatureActivity;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity;
import com.belvovio.digitaldnang.view.verifier.ui.home.adapters.VerifierDetailsAdapter;
import com.belvovio.tsa.LocalTimestampServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

public class TimestampJobTest extends AppTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void startTheTimestampServer() throws Exception {
        // The dispatcher answers through a local timestamp server built with a username and
        // password. The provider saved later uses the same username, and its password decides
        // whether the requests are accepted.
        server.setDispatcher(VerifyTsFixtures.tsa(new LocalTimestampServer("alice", "secret")));
        // Port 0 lets the system choose a free port. server.url reports the real one, so provider
        // URLs can only be built after this call.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopTheTimestampServer() throws Exception {
        server.shutdown();
    }

    /**
     * The provider is always named Local TSA and has no policy OID. The second test deletes it by
     * that name before saving it again.
     */
    private void provider(String password, String url) {
        new TimestampProviderRepositoryImpl(new TimestampProviderDataSourceImpl(app))
                .add(new TimestampProviderModel("Local TSA", url, "alice", password, null));
    }

    private Intent timestamp(File file, String mimeType, String format) throws Exception {
        // Builds the intent with the mime type and the file's Uri as EXTRA_STREAM, then hands off
        // to the overload that drives the screen.
        return timestamp(file, new Intent(app, TimestampTypeSelectionActivity.class)
                .putExtra("mime_type", mimeType).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)), format);
    }

    /** Home's timestamp widget, the gallery, the photo picked there: the timestamp screen's intent. */
    private Intent fromTheGallery(File photo) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onWidgetClickedItem(new WidgetItem("Timestamp", WidgetItem.ACTIONS.TIMESTAMP, 0, false, false, null), null);
        RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // A RecyclerView has no row children until it is measured and laid out. Without these two
        // calls, getChildAt(1) would return null.
        sources.measure(0, 0);
        sources.layout(0, 0, 1000, 1000);
        sources.getChildAt(1).performClick(); // gallery
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picked photo's file Uri as the pick's result. The timestamp screen that
        // Home starts in response is the intent returned next.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(home).getNextStartedActivity();
    }

    /** The timestamp screen for a file, the chosen format, Continue; returns the message screen's intent. */
    private Intent timestamp(File file, Intent intent, String format) throws Exception {
        TimestampTypeSelectionActivity activity = Robolectric.buildActivity(TimestampTypeSelectionActivity.class, intent).setup().get();
        // Waits for both the enabled Continue button and the file's name on screen, so that the
        // format is chosen only after the screen has taken in the file.
        waitUntil(() -> activity.findViewById(R.id.buttonContinue).isEnabled()
                && file.getName().contentEquals(((TextView) activity.findViewById(R.id.fileName)).getText()));
        Spinner formats = activity.findViewById(R.id.spinnerTimestampFormats);
        // The format must be one of the strings in timestamp_formats; its position there is the
        // spinner position.
        formats.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.timestamp_formats)).indexOf(format));
        activity.findViewById(R.id.buttonContinue).performClick();
        // A lambda can only capture effectively final locals, so the intent it finds is written
        // into this one-slot array. Each poll removes one started intent.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShowMessageActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next[0];
    }

    /** Verify on the message screen, then the verifier's first level. */
    private List<XMLNode> verifyFromTheMessage(Intent message) throws Exception {
        ShowMessageActivity shown = Robolectric.buildActivity(ShowMessageActivity.class, message).setup().get();
        shown.findViewById(R.id.verifyButton).performClick();
        Intent verify = shadowOf(shown).getNextStartedActivity();
        assertEquals(VerifierHomeActivity.class.getName(), verify.getComponent().getClassName());
        VerifierHomeActivity home = Robolectric.buildActivity(VerifierHomeActivity.class, verify).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Index 0 of the adapter's map is the top level of the verified tree; its first node is
        // the outermost token.
        return ((VerifierDetailsAdapter) list.getAdapter()).getMap().get(0);
    }

    @Test
    public void aPdfAndAPhotoAreTimestampedAndVerified() throws Exception {
        provider("secret", server.url("/tsa").toString());
        File dir = new File(app.getExternalFilesDir(null), "ts");

        // With the TSD format, the message carries the output path, which ends in .tsd.
        Intent message = timestamp(write(dir, "offer.pdf", pdf("Offer")), "application/pdf", "TSD");
        assertTrue(message.getStringExtra("TIMESTAMPED_FILE_PATH").endsWith(".tsd"));
        XMLNode token = verifyFromTheMessage(message).get(0);
        assertTrue(token instanceof TimeStamp);
        assertTrue(XMLNodeListUtils.getSignatureIsValid(token));
        Date time = SignatureUtils.extractDate(token.getText("timeStampDate"));
        // The token's time must lie within 120000 ms, that is two minutes, of the test's clock, on
        // either side.
        assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 120000);
        Activity detail = Robolectric.buildActivity(VerifierDetailSignatureActivity.class,
                VerifierDetailSignatureActivity.newIntent(app, "offer.pdf.tsd", token)).setup().get();
        String shown = VerifyJobTest.texts(detail.getWindow().getDecorView());
        // Builds the expected line from the same DateTimeUtils formatting the detail screen is
        // checked against.
        assertTrue(shown, shown.contains("Timestamp issued on " + DateTimeUtils.formatDate(time)
                + " at " + DateTimeUtils.formatTime(time)));

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        File picture = write(dir, "photo.jpg", jpeg);
        // For the photo, TSR is chosen and the screen is reached through the gallery rather than a
        // direct intent.
        Intent photo = timestamp(picture, fromTheGallery(picture), "TSR");
        assertNotNull(photo.getStringExtra("TIMESTAMPED_SOURCE_FILE_PATH"));
        XMLNode photoToken = verifyFromTheMessage(photo).get(0);
        assertTrue(XMLNodeListUtils.getSignatureIsValid(photoToken));
        // imprintVerified true shows that the token's imprint was checked against the photo and
        // matched.
        assertEquals("true", photoToken.getText("imprintVerified"));
        // Exactly two requests reached the server, one per timestamped file.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aWrongPasswordAndAnUnreachableServerAreReported() throws Exception {
        File file = write(new File(app.getExternalFilesDir(null), "ts"), "a.pdf", pdf("A"));
        provider("wrong", server.url("/tsa").toString());
        Intent refused = timestamp(file, "application/pdf", "TSD");
        assertTrue(refused.getBooleanExtra("ERROR", false));
        // A refused request is reported through the ERROR flag and the incorrect-parameters
        // message.
        assertEquals(app.getString(R.string.timestamp_error_incorrect_parameters), refused.getStringExtra("MESSAGE"));

        String url = server.url("/tsa").toString();
        // The URL is read before shutdown, so the new provider points at a port on which nothing
        // listens any more.
        server.shutdown();
        // Removes the wrong-password provider first, so the only one stored is the one that
        // follows.
        new TimestampProviderRepositoryImpl(new TimestampProviderDataSourceImpl(app)).delete("Local TSA");
        provider("secret", url);
        Intent unreachable = timestamp(file, "application/pdf", "TSD");
        assertEquals(app.getString(R.string.qdigitsign_error_network), unreachable.getStringExtra("MESSAGE"));
    }
}
