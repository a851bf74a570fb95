/*
 * Builds the inputs and servers that several job tests share. pdf assembles a minimal one-page PDF
 * and computes its byte offsets as it goes. write stores bytes in a folder. sign runs the app's
 * own signer over the token, using the certificate that tokenCertificate picks with PIN. tamper
 * copies a signed file with one byte changed, so verification can be made to fail. tsa wraps a
 * LocalTimestampServer in a mockwebserver Dispatcher, and forgetFileProviderRoots empties
 * FileProvider's static root cache between tests.
 */
package com.belvovio.digitaldnang;


import android.content.Context;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.sign.models.SignatureConfiguration;
import com.belvovio.bit4signtool.sign.signer.FileSignerFactory;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.tsa.LocalTimestampServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Shared by the verify and timestamp job tests: signed inputs, waiting for tasks, a local TSA. */
final class VerifyTsFixtures {

    /**
     * Used both when listing the token's certificates and in the signature configuration.
     */
    static final String PIN = "12345678";

    /**
     * Private, so the class is used only through its static helpers.
     */
    private VerifyTsFixtures() {
    }

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's folders. */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the private static field sCache by reflection; the cast below assumes it holds a
        // Map, and clearing it drops the roots cached for an earlier test's folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static File write(File dir, String name, byte[] content) throws Exception {
        // The result of mkdirs is ignored because it is false when the folder already exists; if
        // the folder really is missing, Files.write below throws.
        dir.mkdirs();
        File file = new File(dir, name);
        // Files.write creates or truncates the file, so writing the same name twice replaces the
        // content.
        Files.write(file.toPath(), content);
        return file;
    }

    /** A one-page PDF, with a correct cross-reference table. */
    static byte[] pdf(String text) {
        // Object number i + 1 sits at index i, so 2 0 R, 3 0 R, 4 0 R and 5 0 R point at indexes 1
        // to 4; index 3, the content stream, is filled in once its length is known.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        String stream = "BT /F1 18 Tf 72 760 Td (" + text + ") Tj ET";
        // /Length counts chars, which equals bytes because the whole document is encoded as
        // ISO-8859-1, one byte per char.
        objects[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before the object header is appended; the first is 9, the
            // length of "%PDF-1.4\n".
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        // The count is the objects plus free entry 0, so 6 here; entry 0 heads the free list with
        // generation 65535.
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is a 10-digit offset, a space, a 5-digit generation, " n " and a newline:
            // 20 bytes, the fixed width the xref table needs.
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The signing certificate of the Key (the software token), read as the app reads it. */
    static CryptokiCertificate tokenCertificate(Context context) throws Exception {
        // The first certificate the provider lists with a private key wins, so the list order
        // decides which one is used when several have keys.
        for (CryptokiCertificate certificate : CryptokiProvider.getInstance().getCertificates(context, PIN)) {
            if (certificate.hasPrivateKey()) {
                return certificate;
            }
        }
        throw new AssertionError("no key on the token");
    }

    /** Signs a file with the app's own signer over the token; returns the signed file. */
    static File sign(Context context, File input, String mimeType, SignatureConfiguration.SignatureType type)
            throws Exception {
        // With a null timestamp provider, which goes straight into the configuration.
        return sign(context, input, mimeType, type, null);
    }

    /** The same, time-stamped by the given authority. */
    static File sign(Context context, File input, String mimeType, SignatureConfiguration.SignatureType type,
                     com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel timestampProvider) throws Exception {
        CryptokiCertificate certificate = tokenCertificate(context);
        SignatureConfiguration configuration = new SignatureConfiguration();
        configuration.setType(type);
        configuration.setTimestampProviderModel(timestampProvider);
        configuration.setPin(PIN);
        configuration.setFileToSignPath(new FileInfo(input.getAbsolutePath(), input.getName(), mimeType, input.length()));
        // The output goes below a "signed" folder next to the input; the signed path is read from
        // the configuration once sign returns.
        configuration.setOutputBasePath(new File(input.getParentFile(), "signed").getAbsolutePath());
        // The lambda returns the same certificate whatever usage it is asked for.
        FileSignerFactory.getSigner(context, configuration, null, usage -> certificate).sign(null);
        return new File(configuration.getSignedFilePath());
    }

    /** A copy of the file with the byte right after the first marker changed. */
    static File tamper(File file, String marker) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        // Needs the marker to occur and be followed by at least one byte; ISO-8859-1 keeps the
        // string index equal to the byte index.
        int at = new String(data, StandardCharsets.ISO_8859_1).indexOf(marker) + marker.length();
        // Writes 'B' over an 'A' and 'A' over anything else, so the byte always changes.
        data[at] = (byte) (data[at] == 'A' ? 'B' : 'A');
        // The copy keeps the file name but goes to a "tampered" sibling folder, leaving the
        // original as it was.
        return write(new File(file.getParentFile(), "tampered"), file.getName(), data);
    }

    /** A mockwebserver dispatcher answering as an RFC 3161 TSA with the stand-in's token maker. */
    static Dispatcher tsa(LocalTimestampServer tsa) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request without accepted credentials gets 401 before its body is read.
                if (!tsa.isAuthorized(request.getHeader("Authorization"))) {
                    return new MockResponse().setResponseCode(401);
                }
                try {
                    return new MockResponse().setHeader("Content-Type", "application/timestamp-reply")
                            .setBody(new Buffer().write(tsa.answer(request.getBody().readByteArray())));
                } catch (Exception e) {
                    // Any failure to build the reply becomes an HTTP 500 response instead of an
                    // exception in the dispatcher.
                    return new MockResponse().setResponseCode(500);
                }
            }
        };
    }
}
