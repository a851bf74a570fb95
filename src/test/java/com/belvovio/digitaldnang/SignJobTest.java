/*
 * Signs single files with the token's certificates and checks every result with code outside the
 * app. Before each test, the certificates read from CryptokiProvider without a PIN are saved as
 * the paired ones. One test goes through the screens: type selection, preview, PIN and message.
 * The others call FileSignerFactory through sign(), which writes into an "out" folder next to the
 * input. CMS is verified with SpongyCastle, PAdES by reading /ByteRange by hand, and XAdES with
 * javax.xml.crypto. The static helpers are reused by the other signing job tests.
 */
package com.belvovio.digitaldnang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.widget.TextView;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.selectors.CertificateSelector;
import com.belvovio.bit4signtool.selectors.CertificateSelectorImpl;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.sign.models.SignatureConfigurationModel;
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory;
import com.belvovio.digitaldnang.controller.manager.HistoryManager;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.view.AuthenticationActivity;
import com.belvovio.digitaldnang.view.FilePreviewActivity;
import com.belvovio.digitaldnang.view.ShowMessageActivity;
import com.belvovio.digitaldnang.view.SignatureTypeSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

/** Sign one file with the paired token (PAdES, CAdES, XAdES), checked outside the app. */
public class SignJobTest extends AppTest {

    /**
     * The PIN the token accepts; the other job tests use it too.
     */
    static final String PIN = "12345678";

    @Before
    public void pairTheStandInToken() throws Exception {
        // Saving the token's certificates is the pairing state that every signing path reads.
        assertTrue(PreferencesManager.saveCertificates(Arrays.asList(CryptokiProvider.getInstance().getCertificates(app))));
    }

    @Test
    // FilePreviewActivity loads MuPDF's native library, which the host does not have; instrumenting the
    // class lets Robolectric make System.loadLibrary a no-op, as it does for Android's own classes.
    public void aPdfGoesFromTheTypeScreenThroughThePreviewAndPinToASignedPades() throws Exception {
        // The input is a valid one-page PDF written under cache/in.
        File pdf = write(app, "contract.pdf", minimalPdf());
        Intent start = new Intent(app, SignatureTypeSelectionActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)).putExtra("mime_type", "application/pdf");
        // The badge is read before signing so the check afterwards can expect one more.
        int badge = HistoryManager.getInstance().getHistoryBadgeCount();
        File signed = signThroughTheTypeScreen(start, "contract.pdf");
        assertTrue(signed.getName().endsWith("_signed.pdf"));
        checkPades(Files.readAllBytes(signed.toPath()), certificate());
        assertEquals("the history badge counts the new signature", badge + 1, HistoryManager.getInstance().getHistoryBadgeCount());
    }

    /**
     * The type screen (default type), the preview's sign button, the PIN screen's answer, the task,
     * and the message screen with the signed file. A null
     * fileName waits for any file to be shown.
     */
    static File signThroughTheTypeScreen(Intent start, String fileName) throws Exception {
        SignatureTypeSelectionActivity type = Robolectric.buildActivity(SignatureTypeSelectionActivity.class, start).setup().get();
        TextView shownName = type.findViewById(com.infocamere.digitaldnang.R.id.fileName);
        // The type screen fills in the file name later, so the check is polled. With a name,
        // contentEquals compares it to the shown CharSequence; with null, any non-empty text is
        // enough.
        waitFor(() -> fileName == null ? shownName.length() > 0 : fileName.contentEquals(shownName.getText()));
        type.findViewById(R.id.sign_button).performClick();
        Intent toPreview = shadowOf(type).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), toPreview.getComponent().getClassName());

        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, toPreview).setup().get();
        // Idling runs the preview's posted work before its action button is tapped.
        idle();
        preview.findViewById(R.id.action_button).performClick();
        Intent toPin = shadowOf(preview).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), toPin.getComponent().getClassName());
        // The PIN reaches the preview as the PIN screen's result.
        shadowOf(preview).receiveResult(toPin, Activity.RESULT_OK, new Intent().putExtra("auth_pin_value", PIN));

        Intent[] shown = new Intent[1];
        // Signing finishes in its own time, so the test polls until the message screen is started.
        waitFor(() -> (shown[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(ShowMessageActivity.class.getName(), shown[0].getComponent().getClassName());
        String path = shown[0].getStringExtra("SIGNED_FILE_PATH");
        // On failure, the message lists the extras the message screen received.
        assertNotNull("no signed file: " + shown[0].getExtras(), path);
        return new File(path);
    }

    @Test
    public void eachFormatVerifiesWithTheTokenCertificate() throws Exception {
        X509Certificate cert = certificate();
        byte[] text = "Hello, signed world\n".getBytes(StandardCharsets.UTF_8);
        byte[] p7m = Files.readAllBytes(sign(app, write(app, "note.txt", text), "text/plain",
                SignatureConfiguration.SignatureType.CADES, null, PIN).toPath());
        CMSSignedData cms = new CMSSignedData(p7m);
        assertArrayEquals(text, (byte[]) cms.getSignedContent().getContent());
        assertCmsVerifies(cms, cert);

        SignatureConfiguration.GraphicSignatureInfo graphic = new SignatureConfiguration.GraphicSignatureInfo();
        SignatureConfiguration.SignatureRect rect = new SignatureConfiguration.SignatureRect();
        // The stamp's lower-left corner is at (50, 50) and it is 200 wide and 80 high, inside the
        // page's MediaBox.
        rect.setBottomLeft(new Point(50, 50));
        rect.setSize(new Size(200, 80));
        graphic.setSignatureRect(rect);
        byte[] stamped = Files.readAllBytes(sign(app, write(app, "stamp.pdf", minimalPdf()), "application/pdf",
                SignatureConfiguration.SignatureType.PADES, graphic, PIN).toPath());
        checkPades(stamped, cert);
        // Searching the latin1 text for "/AP" shows that the stamp got an appearance stream.
        assertTrue("a visible stamp has an appearance", latin1(stamped).contains("/AP"));

        byte[] xml = "<?xml version=\"1.0\"?><order xmlns=\"urn:example:order\" id=\"7\"><item qty=\"2\">pen</item></order>"
                .getBytes(StandardCharsets.UTF_8);
        byte[] signedXml = Files.readAllBytes(sign(app, write(app, "order.xml", xml), "text/xml",
                SignatureConfiguration.SignatureType.XADES, null, PIN).toPath());
        Document doc = parse(signedXml);
        assertEquals("order", doc.getDocumentElement().getLocalName());
        // The signature element's parent is the order root, which makes the signature enveloped.
        assertEquals("the signature is enveloped in the document", "order",
                signatureElement(doc).getParentNode().getLocalName());
        assertTrue(xmlSignatureValid(doc, cert));
        // the enveloped reference covers the document: a changed item breaks it
        doc.getElementsByTagNameNS("urn:example:order", "item").item(0).setTextContent("pencil");
        assertFalse(xmlSignatureValid(doc, cert));
    }

    @Test
    public void aFileThatIsNotXmlTravelsInsideAnEnvelopingXadesSignature() throws Exception {
        byte[] text = "not <xml> at all".getBytes(StandardCharsets.UTF_8);
        Document doc = parse(Files.readAllBytes(sign(app, write(app, "plain.txt", text), "text/plain",
                SignatureConfiguration.SignatureType.XADES, null, PIN).toPath()));
        // For non-XML input the Signature is the root element, and the content travels inside it.
        assertEquals("Signature", doc.getDocumentElement().getLocalName());
        assertTrue(xmlSignatureValid(doc, certificate()));
        Element object = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Object").item(0);
        // The ds:Object holds the input in Base64, which decodes back to the original bytes.
        assertArrayEquals(text, android.util.Base64.decode(object.getTextContent(), android.util.Base64.DEFAULT));
    }

    @Test
    public void aWrongPinIsRefusedAndWritesNothing() throws Exception {
        File input = write(app, "refused.txt", "x".getBytes(StandardCharsets.UTF_8));
        try {
            // The wrong PIN must make the signer throw CryptokiException; if it returns, the test
            // fails.
            sign(app, input, "text/plain", SignatureConfiguration.SignatureType.CADES, null, "00000000");
            fail("a wrong PIN signed");
        } catch (CryptokiException expected) {
            // refused by the token
        }
        // The signer would have written this output path; it must not exist after the refusal.
        assertFalse(new File(input.getParentFile(), "out/refused.txt.p7m").exists());
        // the right PIN still works afterwards (one failed try does not lock the card)
        assertTrue(sign(app, input, "text/plain", SignatureConfiguration.SignatureType.CADES, null, PIN).isFile());
    }

    // ---- helpers shared by the signing job tests ----

    static java.security.cert.X509Certificate certificate() {
        // The certificate that the selector picks for file signing from the saved preferences, the
        // same one the app signs with.
        return new CertificateSelectorImpl(PreferencesManager.getBit4SignToolPreferences())
                .getCertificate(CertificateSelector.CertificateUsage.FILESIGN)
                .getX509Certificate();
    }

    /**
     * Signs locally (useRemoteSignature false) without any screen. The output goes to an "out"
     * folder beside the input, and the returned file is the path the signer stored on the
     * configuration.
     */
    static File sign(Context app, File input, String mime, SignatureConfiguration.SignatureType type,
                     SignatureConfiguration.GraphicSignatureInfo graphic, String pin) throws CryptokiException {
        SignatureConfiguration configuration = new SignatureConfiguration();
        // The FileInfo carries the path, the name, the MIME type and the current size of the
        // input.
        configuration.setFileToSignPath(new FileInfo(input.getAbsolutePath(), input.getName(), mime, input.length()));
        configuration.setType(type);
        configuration.setGraphicSignatureInfo(graphic);
        configuration.setPin(pin);
        configuration.setOutputBasePath(new File(input.getParentFile(), "out").getAbsolutePath());
        FileSignerFactory.getSigner(app, configuration, PreferencesManager.getBit4SignToolPreferences(),
                new CertificateSelectorImpl(PreferencesManager.getBit4SignToolPreferences()))
                .sign(new SignatureConfigurationModel.Builder().useRemoteSignature(false).build());
        return new File(configuration.getSignedFilePath());
    }

    static File write(Context app, String name, byte[] content) throws Exception {
        // Inputs go under cache/in, created on first use; writing the same name again replaces the
        // file.
        File dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 1500 times with 20 ms sleeps, about 30 seconds plus idling time. It idles
        // before each check, so a condition that is already true returns without sleeping.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void assertCmsVerifies(CMSSignedData cms, java.security.cert.X509Certificate cert) throws Exception {
        // Exactly one signer is expected, and each signer must verify against the given
        // certificate.
        assertEquals(1, cms.getSignerInfos().size());
        for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert)));
        }
    }

    /** The last /Sig dictionary: its /ByteRange covers the file except /Contents, whose CMS verifies over those bytes. */
    static void checkPades(byte[] pdf, java.security.cert.X509Certificate cert) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets, and b and c
        // can be used on both the string and the array.
        String s = latin1(pdf);
        assertTrue(s.contains("/Type /Sig") || s.contains("/Type/Sig"));
        // The last /ByteRange is taken, so with several signatures the newest one is checked.
        int at = s.lastIndexOf("/ByteRange");
        // Reads the four numbers between the brackets. For "[0 840 17226 1520]", a=0, b=840,
        // c=17226 and d=1520, and the file must be 17226+1520 = 18746 bytes long.
        String[] r = s.substring(s.indexOf('[', at) + 1, s.indexOf(']', at)).trim().split("\\s+");
        int a = Integer.parseInt(r[0]), b = Integer.parseInt(r[1]), c = Integer.parseInt(r[2]), d = Integer.parseInt(r[3]);
        assertEquals(0, a);
        assertEquals(pdf.length, c + d);
        // The gap from b to c-1 must be exactly the hex string of /Contents, angle brackets
        // included.
        assertEquals('<', pdf[b]);
        assertEquals('>', pdf[c - 1]);
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        covered.write(pdf, a, b);
        covered.write(pdf, c, d);
        // Only the hex between the brackets is decoded, two digits per byte.
        String hex = s.substring(b + 1, c - 1);
        byte[] der = new byte[hex.length() / 2];
        for (int i = 0; i < der.length; i++) der[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(covered.toByteArray()),
                new ASN1InputStream(der).readObject().getEncoded());
        assertCmsVerifies(cms, cert);
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getLocalName to match the
        // elements.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static Element signatureElement(Document doc) {
        // Returns the first ds:Signature in document order.
        return (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    }

    /** Validates the ds:Signature with the JDK's javax.xml.crypto and the given certificate's key. */
    static boolean xmlSignatureValid(Document doc, java.security.cert.X509Certificate cert) throws Exception {
        // A parser without a schema marks no attribute as an ID, so each unprefixed Id is marked
        // by hand; same-document references such as "#id" then resolve during validation.
        NodeList all = doc.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttributeNS(null, "Id")) e.setIdAttributeNS(null, "Id", true);
        }
        // The key comes from the given certificate, not from the signature's KeyInfo, so
        // validation shows the signature was made with that certificate's key.
        DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signatureElement(doc));
        XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        // validate checks the signature value and the digest of every reference, so a changed
        // covered node makes it return false.
        return signature.validate(context);
    }

    static String latin1(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** A one-page PDF with a correct cross-reference table. */
    static byte[] minimalPdf() {
        // Four objects, numbered 1 to 4 by their position: the catalog, the page tree, one page,
        // and its empty content stream.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << >> >>",
                "<< /Length 0 >>\nstream\n\nendstream"};
        // All the text is ASCII, so each char is one byte and pdf.length() is the byte offset of
        // what comes next.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before "N 0 obj" is written. The first object starts at 9, the
            // length of "%PDF-1.4\n".
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The table starts at object 0 and has 5 entries: the free head with generation 65535 and
        // the four objects.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        // Each entry is 20 bytes. The object at offset 9 becomes "0000000009 00000 n " plus the
        // newline.
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        // /Size is the number of table entries, and startxref gives the byte offset of the "xref"
        // keyword.
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
