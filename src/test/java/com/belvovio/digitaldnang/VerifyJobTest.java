/*
 * Verifies files signed and timestamped through VerifyTsFixtures, both through the screens and by
 * calling the verifier from VerifierBuilder directly. The first test follows a PAdES file from
 * Home's document picker through the verifier list, the signature rows, the signature detail and
 * the certificate detail, and then into the PDF report. The others check several cases: CAdES,
 * XAdES and PAdES signatures turn invalid once changed, a XAdES timestamp moved into another
 * signature stops matching, a reused row shows the icon of its own node, and a detached timestamp
 * response matches only the data whose digest it was issued for. texts() flattens a screen's text
 * so that assertions can search it.
 */
package com.belvovio.digitaldnang;

import static com.belvovio.digitaldnang.VerifyTsFixtures.pdf;
import static com.belvovio.digitaldnang.VerifyTsFixtures.sign;
import static com.belvovio.digitaldnang.VerifyTsFixtures.tamper;
import static com.belvovio.digitaldnang.AppTest.waitUntil;
import static com.belvovio.digitaldnang.VerifyTsFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.bit4signtool.sign.models.SignatureConfiguration.SignatureType;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;
import com.belvovio.bit4signtool.verifiers.extensions.XMLNodeListUtils;
import com.belvovio.bit4signtool.verifiers.nodes.QDigitSign;
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;
import com.belvovio.digitaldnang.controller.extensions.VerifierBuilder;
import com.belvovio.digitaldnang.controller.manager.WidgetCounterManager;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.HomeActivity;
import com.belvovio.digitaldnang.view.verifier.ui.certdetail.VerifierCertificateDetailActivity;
import com.belvovio.digitaldnang.view.verifier.ui.detailsignature.VerifierDetailSignatureActivity;
import com.belvovio.digitaldnang.view.verifier.ui.detailsignatures.VerifierDetailSignaturesActivity;
import com.belvovio.digitaldnang.view.verifier.ui.home.VerifierHomeActivity;
import com.belvovio.digitaldnang.view.verifier.ui.home.adapters.VerifierDetailsAdapter;
import com.belvovio.tsa.LocalTimestampServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class VerifyJobTest extends AppTest {

    /**
     * resolveContentProvider looks the provider up by this authority, so it must match a
     * FileProvider declared for the app.
     */
    private static final String AUTHORITY = "com.infocamere.digitaldnang.fileprovider";

    private File dir() {
        return new File(app.getExternalFilesDir(null), "verify");
    }

    /** All the text shown under a view. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with an assertion, rather than a NullPointerException, when the previous screen
        // started nothing.
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void aSignedPdfVerifiesWithItsSignerDetailsAndAReport() throws Exception {
        File signed = sign(app, write(dir(), "contract.pdf", pdf("Hello contract")), "application/pdf", SignatureType.PADES);

        VerifyTsFixtures.forgetFileProviderRoots();
        // Read before the verification, so the check further down expects exactly one more than
        // this value.
        int pdfValidations = WidgetCounterManager.getInstance().getPDFValidationsCount();
        // Home's verify widget opens the document picker, which hands back a content Uri
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        start.onWidgetClickedItem(new WidgetItem("Verify", WidgetItem.ACTIONS.VERIFY, 0, false, false, null), null);
        Intent picker = shadowOf(start).getNextStartedActivity();
        ProviderInfo info = app.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA);
        // Robolectric does not create the manifest's content providers by itself. Creating the
        // FileProvider from the resolved ProviderInfo lets the content Uri handed back below be
        // served.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, AUTHORITY, signed)));
        VerifierHomeActivity home = next(start, VerifierHomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits until the list has nodes and the report button is enabled, so both the list and
        // the report step see a finished verification.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && home.findViewById(R.id.buttonShowReport).isEnabled());

        List<XMLNode> level = ((VerifierDetailsAdapter) list.getAdapter()).getMap().get(0);
        // The single top-level node is the PDF's one signature; its subject name is then looked
        // for on every later screen.
        assertEquals(1, level.size());
        assertTrue(XMLNodeListUtils.getSignatureIsValid(level.get(0)));
        String signer = XMLNodeListUtils.getSubjectFullName(level.get(0));
        assertEquals(pdfValidations + 1, WidgetCounterManager.getInstance().getPDFValidationsCount());

        laidOut(list).getChildAt(0).performClick();
        VerifierDetailSignaturesActivity signatures = next(home, VerifierDetailSignaturesActivity.class);
        View row = laidOut(signatures.findViewById(R.id.recyclerView)).getChildAt(0);
        assertTrue(texts(row), texts(row).contains(signer));
        row.findViewById(R.id.buttonDetails).performClick();
        VerifierDetailSignatureActivity detail = next(signatures, VerifierDetailSignatureActivity.class);
        String header = ((TextView) detail.findViewById(R.id.textViewHeader)).getText().toString();
        // The header shows the signer's name in upper case.
        assertTrue(header, header.contains(signer.toUpperCase()));
        detail.findViewById(R.id.buttonCertDetail).performClick();
        VerifierCertificateDetailActivity certificate = next(detail, VerifierCertificateDetailActivity.class);
        String shown = texts(certificate.getWindow().getDecorView());
        assertTrue(shown, shown.contains(signer));

        home.findViewById(R.id.buttonShowReport).performClick();
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), report.getComponent().getClassName());
        // The report's EXTRA_STREAM Uri has a file path, which is read whole.
        File pdf = new File(((Uri) report.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // ISO_8859_1 maps each byte to exactly one char, so the binary PDF survives as text and
        // the start and trailer checks see the raw bytes.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.endsWith("%%EOF\n"));
        assertTrue(content.contains("Verification report") && content.contains(signer));
        assertTrue(content.contains("Signing time: ") && content.contains("Revocation: not checked"));
        FilePreviewActivity shownReport = Robolectric.buildActivity(FilePreviewActivity.class, report).setup().get();
        // After the posted work runs, the preview must still be open.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shownReport.isFinishing());
    }

    private QDigitSign verify(File file) throws Exception {
        // A bare Activity is enough as the verifier's context. The null second argument means no
        // separate original file is given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return VerifierBuilder.buildVerifier(activity).verifyFile(Uri.fromFile(file), null, true);
    }

    private static XMLNode only(QDigitSign root) {
        // Level 0 must hold exactly one node, and that node is returned.
        List<XMLNode> nodes = root.getMap().get(0);
        assertEquals(1, nodes.size());
        return nodes.get(0);
    }

    @Test
    public void eachSignatureFormatIsValidAndInvalidOnceOneByteChanges() throws Exception {
        byte[] text = "Hello contract, version A".getBytes(StandardCharsets.US_ASCII);
        File cades = sign(app, write(dir(), "note.txt", text), "text/plain", SignatureType.CADES);
        File xades = sign(app, write(dir(), "note2.txt", text), "text/plain", SignatureType.XADES);
        File pades = sign(app, write(dir(), "c.pdf", pdf("Hello contract")), "application/pdf", SignatureType.PADES);

        // Each format must verify as valid and must carry a signingTime signed attribute.
        for (File signed : new File[]{cades, xades, pades}) {
            XMLNode node = only(verify(signed));
            assertTrue(signed.getName(), XMLNodeListUtils.getSignatureIsValid(node));
            assertNotNull(signed.getName(), ((SignatureNode) node).getSignedAttributes().get("signingTime"));
        }
        // Each file is changed at the text passed to tamper and verified again; every one must now
        // be invalid.
        assertFalse(XMLNodeListUtils.getSignatureIsValid(only(verify(tamper(cades, "Hello contract, version ")))));
        assertFalse(XMLNodeListUtils.getSignatureIsValid(only(verify(tamper(pades, "(Hello ")))));
        assertFalse(XMLNodeListUtils.getSignatureIsValid(only(verify(tamper(xades, "SGVsbG8g")))));
    }

    /** Signs the file, time-stamped by a local authority. */
    private File signTimestamped(File input, SignatureType type) throws Exception {
        // Built with null credentials; start(0) returns the port chosen, which goes into the
        // provider URL. finally stops the server even when signing throws.
        LocalTimestampServer tsa = new LocalTimestampServer(null, null);
        try {
            return sign(app, input, "text/plain", type,
                    new TimestampProviderModel("Local TSA", "http://127.0.0.1:" + tsa.start(0) + "/", null, null, null));
        } finally {
            tsa.stop();
        }
    }

    private static String encapsulatedTimeStamp(String xml) {
        String tag = "EncapsulatedTimeStamp>";
        // Returns the text between the first "EncapsulatedTimeStamp>" and the last closing xades
        // tag, for example "ABC" from
        // "<xades:EncapsulatedTimeStamp>ABC</xades:EncapsulatedTimeStamp>". This relies on the
        // opening tag having no attributes.
        return xml.substring(xml.indexOf(tag) + tag.length(), xml.lastIndexOf("</xades:" + tag));
    }

    @Test
    public void aXadesTimestampMatchesOnlyItsOwnSignature() throws Exception {
        byte[] text = "Hello contract, version T".getBytes(StandardCharsets.US_ASCII);
        // The same text is signed twice, giving two signatures that each have their own timestamp.
        File first = signTimestamped(write(dir(), "t1.txt", text), SignatureType.XADES);
        File second = signTimestamped(write(dir(), "t2.txt", text), SignatureType.XADES);

        XMLNode stamp = ((SignatureNode) only(verify(first))).getSignatureTimeStamp();
        assertEquals("true", stamp.getText("imprintVerified"));
        assertTrue(XMLNodeListUtils.getSignatureIsValid(stamp));

        // the second signature's timestamp put in the first one's place
        String one = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8);
        String two = new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8);
        // Swaps only the encoded token: the rest of the file is still the first signature, whose
        // value the second token's imprint was not computed over.
        String mixed = one.replace(encapsulatedTimeStamp(one), encapsulatedTimeStamp(two));
        XMLNode moved = ((SignatureNode) only(verify(write(dir(), "t3.txt.xml", mixed.getBytes(StandardCharsets.UTF_8)))))
                .getSignatureTimeStamp();
        assertEquals("false", moved.getText("imprintVerified"));
        assertFalse(XMLNodeListUtils.getSignatureIsValid(moved));
    }

    @Test
    public void aSignatureRowShownInATimestampRowsPlaceHasTheSignatureIcon() throws Exception {
        File signed = signTimestamped(write(dir(), "t4.txt", "icons".getBytes(StandardCharsets.US_ASCII)), SignatureType.CADES);
        SignatureNode signature = (SignatureNode) only(verify(signed));

        VerifierDetailSignaturesActivity rows = Robolectric.buildActivity(VerifierDetailSignaturesActivity.class,
                VerifierDetailSignaturesActivity.Companion.newIntent(app, signed.getName(),
                        Arrays.asList(signature.getSignatureTimeStamp(), signature))).setup().get();
        RecyclerView list = rows.findViewById(R.id.recyclerView);
        // One holder of view type 0 is bound first to the timestamp and then to the signature. The
        // icon check therefore shows whether binding the signature replaces the icon that the
        // timestamp row set.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        ImageView icon = row.itemView.findViewById(R.id.imageViewIcon);
        assertEquals(R.drawable.ic_signature, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDetachedTimestampMatchesOnlyItsOriginal() throws Exception {
        byte[] original = "the photo".getBytes(StandardCharsets.US_ASCII);
        // The imprint is the SHA-256 digest of the original bytes. setCertReq asks for the
        // authority's certificate in the response, and answer() returns the encoded response
        // without a network round trip.
        byte[] imprint = java.security.MessageDigest.getInstance("SHA-256").digest(original);
        org.spongycastle.tsp.TimeStampRequestGenerator request = new org.spongycastle.tsp.TimeStampRequestGenerator();
        request.setCertReq(true);
        byte[] response = new com.belvovio.tsa.LocalTimestampServer(null, null).answer(
                request.generate(org.spongycastle.tsp.TSPAlgorithms.SHA256, imprint).getEncoded());
        File tsr = write(dir(), "photo.jpg.tsr", response);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The second Uri is the original the detached token is checked against, so its digest must
        // equal the imprint.
        XMLNode matching = only(VerifierBuilder.buildVerifier(activity).verifyFile(Uri.fromFile(tsr),
                Uri.fromFile(write(dir(), "photo.jpg", original)), true));
        assertTrue(XMLNodeListUtils.getSignatureIsValid(matching));
        assertEquals("true", matching.getText("imprintVerified"));

        // Different bytes give a different SHA-256 digest, so the imprint check fails and the
        // token is reported invalid.
        XMLNode other = only(VerifierBuilder.buildVerifier(activity).verifyFile(Uri.fromFile(tsr),
                Uri.fromFile(write(dir(), "other.jpg", "another photo".getBytes(StandardCharsets.US_ASCII))), true));
        assertFalse(XMLNodeListUtils.getSignatureIsValid(other));
        assertEquals("false", other.getText("imprintVerified"));
    }
}
