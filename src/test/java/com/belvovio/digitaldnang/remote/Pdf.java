/*
 * Builds a minimal one-page PDF by hand and checks a PAdES signature in a signed PDF. onePage
 * writes five objects and a cross-reference table whose offsets are byte positions. Those offsets
 * hold because ISO-8859-1 maps each char to one byte. assertSignedBy finds the /ByteRange, joins
 * the two signed spans and takes the hex CMS between them. It then verifies the first signer
 * against the given certificate.
 */
package com.belvovio.digitaldnang.remote;

import static org.junit.Assert.assertTrue;

import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A one-page PDF and the check of a PAdES signature in it against a certificate. */
final class Pdf {

    private Pdf() {
    }

    static byte[] onePage(String text) {
        // Content stream drawing the text in font F1 at 18 pt from 72,760. The text goes in
        // unescaped, so it must hold no unbalanced parentheses or backslashes.
        String stream = "BT /F1 18 Tf 72 760 Td (" + text + ") Tj ET";
        // Objects are numbered from 1 in array order, which the 'n 0 R' references rely on:
        // catalog 1, pages 2, page 3, contents 4, font 5.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is the builder's length before it is appended; the header
            // '%PDF-1.4\n' is 9 chars, so object 1 starts at 9.
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        // The count is objects + 1 for the free entry 0; every entry is 20 bytes, with the offset
        // padded to 10 digits.
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // ISO-8859-1 keeps one byte per char, so the recorded offsets stay valid in the bytes.
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The /ByteRange's bytes verify against the CMS in /Contents, signed by the given certificate. */
    static void assertSignedBy(File pdf, X509Certificate expected) throws Exception {
        byte[] data = Files.readAllBytes(pdf.toPath());
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Matcher range = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\]").matcher(text);
        assertTrue(range.find());
        // a and b are the first span's start and length; c and d are the second span's.
        int a = Integer.parseInt(range.group(1)), b = Integer.parseInt(range.group(2));
        int c = Integer.parseInt(range.group(3)), d = Integer.parseInt(range.group(4));
        ByteArrayOutputStream signedBytes = new ByteArrayOutputStream();
        signedBytes.write(data, a, b);
        signedBytes.write(data, c, d);
        // The hex sits between the spans inside angle brackets, which the +1 and -1 skip. E.g. [0
        // 100 200 50] gives the hex from index 101 up to 198.
        String hex = text.substring(a + b + 1, c - 1);
        // A detached CMS: the joined spans are supplied as its content.
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedBytes.toByteArray()), Hex.decode(hex));
        // Only the first signer is checked.
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(expected)));
    }
}
