/*
 * Scans the raw PDF for /ByteRange arrays and treats the gap between the two ranges as the hex
 * /Contents value. The bytes are read as Latin-1 text, so each character index is also a byte
 * offset. For each distinct, well-formed range it rebuilds the signed bytes and reads the nearby
 * dictionary text for /SubFilter, /M, /Reason and /Location. It then hands the decoded CMS or
 * timestamp to the CadesVerifier given to the constructor. A range that fails a check or does not
 * parse produces no node.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;
import com.belvovio.qdigitsign.Envelopes;

import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the signatures of a PDF by their /ByteRange and /Contents and verifies each: the CMS in
 * /Contents over the two signed byte ranges (adbe.pkcs7.detached, ETSI.CAdES.detached,
 * adbe.pkcs7.sha1) or, for ETSI.RFC3161, a document timestamp over them.
 */
public class PadesVerifier {

    /**
     * Accepts only four non-negative integers, so a /ByteRange with a different count or with
     * negative numbers never matches and is not verified.
     */
    private static final Pattern BYTE_RANGE = Pattern.compile(
            "/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\]");
    private static final Pattern SUB_FILTER = Pattern.compile("/SubFilter\\s*/([A-Za-z0-9.#_-]+)");
    /**
     * Captures D:YYYY, then optional month, day, hour, minute, second, zone sign, zone hours and
     * zone minutes, with the apostrophes optional.
     */
    private static final Pattern SIGNING_TIME = Pattern.compile("/M\\s*\\(D:(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?([Zz+-])?(\\d{2})?'?(\\d{2})?'?\\)");
    /**
     * Group 2 is a literal string that may hold backslash escapes, including an escaped closing
     * parenthesis, up to the first unescaped ')'.
     */
    private static final Pattern TEXT_ENTRY = Pattern.compile("/(Reason|Location)\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final String SHA1 = "1.3.14.3.2.26";

    private final CadesVerifier cades;

    public PadesVerifier(CadesVerifier cades) {
        this.cades = cades;
    }

    /**
     * Looks for %PDF- anywhere in the first 1024 bytes, not only at offset 0; shorter input is
     * scanned whole.
     */
    public static boolean isPdf(byte[] data) {
        int limit = Math.min(data.length, 1024);
        return new String(data, 0, limit, StandardCharsets.ISO_8859_1).contains("%PDF-");
    }

    /** The signature and document-timestamp nodes of the PDF, in file order. */
    public List<XMLNode> verify(byte[] pdf) {
        List<XMLNode> nodes = new ArrayList<>();
        // ISO-8859-1 maps each byte to exactly one char, so offsets found in text index pdf
        // directly.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        Matcher matcher = BYTE_RANGE.matcher(text);
        // The same range can occur more than once in the text, and each range is verified only
        // once.
        List<String> seen = new ArrayList<>();
        while (matcher.find()) {
            long a = Long.parseLong(matcher.group(1));
            long b = Long.parseLong(matcher.group(2));
            long c = Long.parseLong(matcher.group(3));
            long d = Long.parseLong(matcher.group(4));
            String key = a + " " + b + " " + c + " " + d;
            if (seen.contains(key)) {
                continue;
            }
            seen.add(key);
            // the signature value is the hex string that fills the gap between the two ranges
            if (a != 0 || b <= 0 || c <= a + b || d < 0 || c + d > pdf.length
                    || pdf[(int) (a + b)] != '<' || pdf[(int) (c - 1)] != '>') {
                // Reached when the first range does not start at 0, the gap is empty or reversed,
                // the second range runs past the end of the file, or the gap is not bounded by <
                // and >.
                continue;
            }
            // Example: [0 1000 5002 300] puts < at 1000 and > at 5001, so the hex is read from
            // 1001 to 5000; whitespace inside the string is removed before decoding.
            String hex = text.substring((int) (a + b + 1), (int) (c - 1)).replaceAll("\\s", "");
            byte[] contents;
            try {
                // Hex.decode throws on odd length or on non-hex characters, and that skips the
                // range.
                contents = stripPadding(Hex.decode(hex));
            } catch (RuntimeException e) {
                continue;
            }
            // With the ranges above this is 1000 + 300 = 1300 bytes: bytes 0 to 999 followed by
            // bytes 5002 to 5301.
            byte[] signedData = new byte[(int) (b + d)];
            System.arraycopy(pdf, (int) a, signedData, 0, (int) b);
            System.arraycopy(pdf, (int) c, signedData, (int) b, (int) d);

            String dictionary = dictionaryAround(text, (int) (a + b), (int) c);
            Matcher sub = SUB_FILTER.matcher(dictionary);
            // A dictionary without /SubFilter is handled as adbe.pkcs7.detached.
            String subFilter = sub.find() ? sub.group(1) : "adbe.pkcs7.detached";
            // True when the second range reaches the end of the file or only whitespace and NUL
            // bytes follow it.
            boolean wholeDocument = c + d == pdf.length || trailingIsWhitespace(pdf, (int) (c + d));

            List<XMLNode> found = new ArrayList<>();
            if (subFilter.equalsIgnoreCase("ETSI.RFC3161")) {
                // A timestamp that does not parse yields no node for this range.
                TimeStampToken token = Envelopes.parseTimeStamp(contents);
                if (token != null) {
                    found.add(cades.timeStamp(token, signedData, null));
                }
            } else {
                CMSSignedData cms = Envelopes.parseSignedData(contents);
                if (cms == null) {
                    // A /Contents that is not CMS SignedData is skipped without a node.
                    continue;
                }
                byte[] detached = signedData;
                if (subFilter.equalsIgnoreCase("adbe.pkcs7.sha1")) {
                    // the CMS signs the SHA-1 of the ranges, carried as its content
                    detached = null;
                }
                List<SignatureNode> signatures = cades.verify(cms, detached, ReportKeys.TYPE_PADES);
                if (subFilter.equalsIgnoreCase("adbe.pkcs7.sha1")) {
                    // For this subfilter, integrity also requires the encapsulated content to
                    // equal the SHA-1 of the rebuilt ranges; a mismatch, missing content or a
                    // digest failure marks each signature as not intact, with the same error text.
                    byte[] content = Envelopes.signedContent(cms);
                    boolean matches;
                    try {
                        matches = content != null && Arrays.equals(content, Crypto.digest(SHA1, signedData));
                    } catch (Exception e) {
                        matches = false;
                    }
                    if (!matches) {
                        for (SignatureNode signature : signatures) {
                            signature.putFlag(ReportKeys.SIGNATURE_INTACT, false);
                            signature.putText(ReportKeys.SIGNATURE_ERROR, "the signed digest does not match the document");
                        }
                    }
                }
                for (SignatureNode signature : signatures) {
                    // The /M entry is only a fallback for signatures whose CMS carries no signing
                    // time, and it is stored in the report's UTC format.
                    if (!signature.getSignedAttributes().containsKey(ReportKeys.SIGNING_TIME)) {
                        Date m = pdfDate(dictionary);
                        if (m != null) {
                            signature.getSignedAttributes().put(ReportKeys.SIGNING_TIME, Crypto.formatDate(m));
                        }
                    }
                    // Every /Reason or /Location found is written; escapes are resolved by
                    // dropping the backslash, so a\)b becomes a)b.
                    Matcher entry = TEXT_ENTRY.matcher(dictionary);
                    while (entry.find()) {
                        signature.putText(entry.group(1).equals("Reason") ? ReportKeys.REASON : ReportKeys.LOCATION,
                                entry.group(2).replaceAll("\\\\(.)", "$1"));
                    }
                }
                found.addAll(signatures);
            }
            for (XMLNode node : found) {
                // Every node from this range, signature or timestamp, gets the coverage flag
                // before it is appended, so nodes stay in the order their ranges appear.
                node.putFlag(ReportKeys.COVERS_WHOLE_DOCUMENT, wholeDocument);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The text of the signature dictionary around the /Contents gap, without the gap itself. */
    private static String dictionaryAround(String text, int gapStart, int gapEnd) {
        int objStart = text.lastIndexOf(" obj", gapStart);
        // Searches back from the gap to the nearest " obj" and forward to the next endobj, each
        // only when it lies within 64 KiB; otherwise takes a 4096-character window on that side.
        // The result joins the text before the gap to the text after it.
        int from = objStart >= 0 && gapStart - objStart < 64 * 1024 ? objStart : Math.max(0, gapStart - 4096);
        int objEnd = text.indexOf("endobj", gapEnd);
        int to = objEnd >= 0 && objEnd - gapEnd < 64 * 1024 ? objEnd : Math.min(text.length(), gapEnd + 4096);
        return text.substring(from, gapStart) + text.substring(gapEnd, to);
    }

    private static boolean trailingIsWhitespace(byte[] pdf, int from) {
        for (int i = from; i < pdf.length; i++) {
            byte ch = pdf[i];
            // NUL bytes count as padding too; an empty tail returns true.
            if (ch != '\r' && ch != '\n' && ch != ' ' && ch != '\t' && ch != 0) {
                return false;
            }
        }
        return true;
    }

    /** The DER of a /Contents value without the zero padding that follows it. */
    private static byte[] stripPadding(byte[] contents) {
        // Only a DER SEQUENCE is trimmed; any other input is returned unchanged.
        if (contents.length < 2 || (contents[0] & 0xFF) != 0x30) {
            return contents;
        }
        int lengthByte = contents[1] & 0xFF;
        int total;
        // Short form: 30 10 gives 2 + 16 = 18 bytes.
        if (lengthByte < 0x80) {
            total = 2 + lengthByte;
        } else {
            // Long form: 30 82 05 10 has two length bytes, 0x0510 = 1296, so the total is 2 + 2 +
            // 1296 = 1300. An indefinite length (count 0) or more than four length bytes leaves
            // the input untouched.
            int count = lengthByte & 0x7F;
            if (count == 0 || count > 4 || contents.length < 2 + count) {
                return contents;
            }
            int length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (contents[2 + i] & 0xFF);
            }
            total = 2 + count + length;
        }
        // Four length bytes can overflow the int into a non-positive total, and a declared length
        // longer than the data cannot be cut to; in both cases the input is kept as it is.
        return total > 0 && total <= contents.length ? Arrays.copyOf(contents, total) : contents;
    }

    private static Date pdfDate(String dictionary) {
        Matcher m = SIGNING_TIME.matcher(dictionary);
        if (!m.find()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        // clear() drops the current time's fields, milliseconds included, so missing parts default
        // to January, day 1, 00:00:00 in UTC.
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - 1,
                m.group(3) == null ? 1 : Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        long offset = 0;
        // Z or no sign means UTC. For example +01'00' gives 3,600,000 ms, which is subtracted, so
        // 12:00 local time becomes 11:00 UTC; a minus sign turns the subtraction into an addition.
        if (m.group(7) != null && !m.group(7).equalsIgnoreCase("Z") && m.group(8) != null) {
            offset = (Integer.parseInt(m.group(8)) * 60L + (m.group(9) == null ? 0 : Integer.parseInt(m.group(9)))) * 60000L;
            if (m.group(7).equals("-")) {
                offset = -offset;
            }
        }
        return new Date(calendar.getTimeInMillis() - offset);
    }

}
