/*
 * Detects and opens signature envelopes held as raw bytes. Callers usually pass data through
 * toDer, which turns PEM or bare Base64 into DER, then try the parsers in turn; each returns null
 * instead of throwing when the bytes hold something else. The parsers that work on DER first read
 * the outer content type with contentInfoType. The .m7m reader builds on a small MIME multipart
 * reader working on an ISO-8859-1 view of the bytes and uses the SignedData parser to find the
 * signed part. All methods are static, and nothing is kept between calls.
 */
package com.belvovio.qdigitsign;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.cms.CMSTimeStampedData;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises and opens the envelopes of signed and time-stamped files: CMS SignedData (.p7m/.p7s,
 * DER, PEM or bare Base64), RFC 3161 tokens (.tst) and responses (.tsr), RFC 5544 TimeStampedData
 * (.tsd) and the MIME .m7m (a .p7m plus its timestamp response).
 */
public final class Envelopes {

    /** id-ct-TSTInfo: the eContentType of a timestamp token. */
    public static final String OID_TST_INFO = "1.2.840.113549.1.9.16.1.4";

    private Envelopes() {
    }

    /** One part of a MIME message. */
    public static final class MimePart {
        /**
         * Lower-cased media type without its parameters, for example "application/pkcs7-mime";
         * empty when the part has no Content-Type header.
         */
        public final String contentType;
        /**
         * Taken from a name= or filename= parameter in Content-Type or Content-Disposition; null
         * when neither has one.
         */
        public final String fileName;
        /**
         * Decoded bytes when the transfer encoding is base64, otherwise the part's text turned
         * back into bytes one char per byte.
         */
        public final byte[] body;

        MimePart(String contentType, String fileName, byte[] body) {
            this.contentType = contentType;
            this.fileName = fileName;
            this.body = body;
        }
    }

    /** The parts of an .m7m: the signed file and the timestamp responses (or tokens) over it. */
    public static final class M7M {
        /**
         * The only part that parsed as SignedData which is not a timestamp token.
         */
        public final MimePart signedFile;
        /**
         * Bodies of the parts classed as timestamps, kept as read and not parsed here; may be
         * empty.
         */
        public final List<byte[]> timestamps;

        M7M(MimePart signedFile, List<byte[]> timestamps) {
            this.signedFile = signedFile;
            this.timestamps = timestamps;
        }
    }

    /**
     * Reads in 16 KiB chunks until read returns no bytes; the stream is left open for the caller
     * to close.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns the DER form of an ASN.1 file given as DER, PEM or bare Base64. Data that is none of
     * these is returned unchanged.
     */
    public static byte[] toDer(byte[] data) {
        // A leading 0x30, the SEQUENCE tag, is taken to mean DER already, so binary files are
        // returned without a text scan; null and empty input are also returned as given.
        if (data == null || data.length == 0 || (data[0] & 0xFF) == 0x30) {
            return data;
        }
        // At most the first 256 MiB are examined as text; ISO-8859-1 maps each byte to exactly one
        // char.
        int scan = Math.min(data.length, 256 * 1024 * 1024);
        String text = new String(data, 0, scan, StandardCharsets.ISO_8859_1);
        String body = text;
        // For PEM the body runs from just after the dashes that close the BEGIN line up to
        // "-----END"; "-----BEGIN PKCS7-----\n<base64>\n-----END PKCS7-----" yields
        // "\n<base64>\n". Without a BEGIN marker the whole text is treated as bare Base64.
        int begin = text.indexOf("-----BEGIN");
        if (begin >= 0) {
            int headerEnd = text.indexOf("-----", begin + 10);
            int end = text.indexOf("-----END", headerEnd + 5);
            if (headerEnd < 0 || end < 0) {
                return data;
            }
            body = text.substring(headerEnd + 5, end);
        }
        String compact = body.replaceAll("\\s", "");
        // Whitespace is removed first so line-wrapped Base64 is accepted; any char outside the
        // Base64 alphabet means the data is returned untouched.
        if (compact.isEmpty() || !compact.matches("[A-Za-z0-9+/=]+")) {
            return data;
        }
        try {
            byte[] decoded = Base64.decode(compact);
            // The decoded bytes are used only if they also start with a SEQUENCE tag; a plain text
            // file of letters that happens to decode keeps its original bytes.
            if (decoded.length > 0 && (decoded[0] & 0xFF) == 0x30) {
                return decoded;
            }
        } catch (RuntimeException ignored) {
            // not Base64 after all
        }
        return data;
    }

    /** The content type of a DER ContentInfo, or null when the data is not one. */
    public static ASN1ObjectIdentifier contentInfoType(byte[] der) {
        try {
            // These checks keep arbitrary bytes away from the ASN.1 parser; any parse failure
            // below also yields null.
            if (der == null || der.length < 2 || (der[0] & 0xFF) != 0x30) {
                return null;
            }
            ASN1Primitive primitive = ASN1Primitive.fromByteArray(der);
            ASN1Sequence seq = ASN1Sequence.getInstance(primitive);
            // A ContentInfo starts with an OBJECT IDENTIFIER; a sequence starting with anything
            // else, such as a TimeStampResp, whose first element is a sequence, is not one.
            if (seq.size() < 1 || !(seq.getObjectAt(0) instanceof ASN1ObjectIdentifier)) {
                return null;
            }
            return ContentInfo.getInstance(seq).getContentType();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True for enveloped, encrypted and authenticated-enveloped content types; null or unparseable
     * data counts as not encrypted.
     */
    public static boolean isEncrypted(byte[] der) {
        ASN1ObjectIdentifier type = contentInfoType(der);
        return type != null && (type.equals(CMSObjectIdentifiers.envelopedData)
                || type.equals(PKCSObjectIdentifiers.encryptedData)
                || type.equals(CMSObjectIdentifiers.authEnvelopedData));
    }

    /** CMS SignedData (a timestamp token too), or null when the data is not one. */
    public static CMSSignedData parseSignedData(byte[] der) {
        // The content type is checked before CMSSignedData is built, so other envelopes are turned
        // away early; a failing constructor also maps to null.
        if (!CMSObjectIdentifiers.signedData.equals(contentInfoType(der))) {
            return null;
        }
        try {
            return new CMSSignedData(der);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isTimeStampToken(CMSSignedData cms) {
        // A null argument counts as not a token, so the result of parseSignedData can be passed
        // straight in.
        return cms != null && OID_TST_INFO.equals(cms.getSignedContentTypeOID());
    }

    /** RFC 5544 TimeStampedData, or null. */
    public static CMSTimeStampedData parseTimeStampedData(byte[] der) {
        // Same pattern as parseSignedData: type check first, constructor failure maps to null.
        if (!CMSObjectIdentifiers.timestampedData.equals(contentInfoType(der))) {
            return null;
        }
        try {
            return new CMSTimeStampedData(der);
        } catch (Exception e) {
            return null;
        }
    }

    /** An RFC 3161 TimeStampResp, or null. */
    public static TimeStampResponse parseTimeStampResponse(byte[] der) {
        try {
            if (der == null || der.length < 2 || (der[0] & 0xFF) != 0x30) {
                return null;
            }
            ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(der));
            // A TimeStampResp starts with its PKIStatusInfo sequence, which is what separates it
            // from a ContentInfo, whose first element is an OID.
            if (seq.size() < 1 || !(seq.getObjectAt(0) instanceof ASN1Sequence)) {
                return null;
            }
            return new TimeStampResponse(der);
        } catch (Exception e) {
            return null;
        }
    }

    /** A timestamp token given either as a token (.tst) or as a response (.tsr); or null. */
    public static TimeStampToken parseTimeStamp(byte[] data) {
        // The token form is tried first; only data that is not a token SignedData is read as a
        // response, and a response that carries no token gives null.
        byte[] der = toDer(data);
        CMSSignedData cms = parseSignedData(der);
        try {
            if (isTimeStampToken(cms)) {
                return new TimeStampToken(cms);
            }
            TimeStampResponse response = parseTimeStampResponse(der);
            return response != null ? response.getTimeStampToken() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The encapsulated content of a SignedData, or null when it is detached. */
    public static byte[] signedContent(CMSSignedData cms) {
        // Detached signatures have no encapsulated content; content that is not a byte array is
        // treated as absent too.
        if (cms.getSignedContent() == null) {
            return null;
        }
        Object content = cms.getSignedContent().getContent();
        return content instanceof byte[] ? (byte[]) content : null;
    }

    /** Parses a MIME multipart message; null when the data is not one. */
    public static List<MimePart> parseMultipart(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // ISO-8859-1 keeps one char per byte, so string indices match byte offsets and bodies that
        // are not Base64 turn back into the exact original bytes.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // The top-level headers end at the first blank line, whether written as CRLF or bare LF.
        int headerEnd = headerEnd(text, 0);
        if (headerEnd < 0) {
            return null;
        }
        String headers = unfold(text.substring(0, headerEnd));
        // Only a multipart Content-Type is accepted; the group captures the parameters after the
        // first semicolon, and the boundary is read from them either quoted or bare.
        Matcher ct = Pattern.compile("(?im)^content-type:\\s*multipart/[^;\\r\\n]*;(.*)$").matcher(headers);
        if (!ct.find()) {
            return null;
        }
        Matcher b = Pattern.compile("(?i)boundary\\s*=\\s*(\"([^\"]+)\"|([^;\\s]+))").matcher(ct.group(1));
        if (!b.find()) {
            return null;
        }
        // Delimiters in the body are the boundary with two leading dashes, so boundary=abc gives
        // "--abc".
        String boundary = "--" + (b.group(2) != null ? b.group(2) : b.group(3));
        List<MimePart> parts = new ArrayList<>();
        int pos = text.indexOf(boundary, headerEnd);
        while (pos >= 0) {
            int start = pos + boundary.length();
            // A delimiter followed by "--" is the closing one and ends the loop; a delimiter with
            // no later delimiter also ends it, and the text after it is not read.
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(boundary, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            // The line break right after the delimiter is removed so the part's headers start at
            // index 0.
            part = part.replaceFirst("^\\r?\\n", "");
            // A part with no blank line after its headers is skipped instead of failing the whole
            // message.
            int partHeaderEnd = headerEnd(part, 0);
            if (partHeaderEnd >= 0) {
                String partHeaders = unfold(part.substring(0, partHeaderEnd));
                int bodyStart;
                // headerEnd gives the index of the blank line, so the body starts four chars later
                // for CRLF CRLF and two chars later for LF LF.
                if (part.startsWith("\r\n\r\n", partHeaderEnd)) {
                    bodyStart = partHeaderEnd + 4;
                } else {
                    bodyStart = partHeaderEnd + 2;
                }
                String body = bodyStart <= part.length() ? part.substring(bodyStart) : "";
                // the line break before the next boundary belongs to the boundary
                if (body.endsWith("\r\n")) {
                    body = body.substring(0, body.length() - 2);
                } else if (body.endsWith("\n")) {
                    body = body.substring(0, body.length() - 1);
                }
                String type = header(partHeaders, "content-type");
                String encoding = header(partHeaders, "content-transfer-encoding");
                byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
                // A base64 body that fails to decode makes the whole message unreadable, not just
                // that part.
                if (encoding != null && encoding.trim().equalsIgnoreCase("base64")) {
                    try {
                        bytes = Base64.decode(body.replaceAll("\\s", ""));
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
                String name = null;
                String disposition = (type == null ? "" : type) + ";" + (header(partHeaders, "content-disposition") == null ? "" : header(partHeaders, "content-disposition"));
                // Content-Type and Content-Disposition are joined so one pattern finds name= or
                // filename= in either; the first match wins, which is the one in Content-Type when
                // both have one.
                Matcher n = Pattern.compile("(?i)(?:file)?name\\s*=\\s*\"?([^\";]+)\"?").matcher(disposition);
                if (n.find()) {
                    name = n.group(1).trim();
                }
                // Parameters are cut off and the type is lower-cased so parseM7M can test it with
                // a plain contains.
                String mediaType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                parts.add(new MimePart(mediaType, name, bytes));
            }
            pos = next;
        }
        // A message with no readable parts counts as not multipart.
        return parts.isEmpty() ? null : parts;
    }

    /** Opens an .m7m: null when the data is not a MIME message holding a signed file. */
    public static M7M parseM7M(byte[] data) {
        List<MimePart> parts = parseMultipart(data);
        if (parts == null) {
            return null;
        }
        MimePart signed = null;
        List<byte[]> timestamps = new ArrayList<>();
        for (MimePart part : parts) {
            // A part is a timestamp when its media type contains "timestamp" or its file name ends
            // in .tsr or .tst, for example "application/timestamp-reply" or "doc.tsr".
            boolean isTimestamp = part.contentType.contains("timestamp")
                    || (part.fileName != null && part.fileName.toLowerCase(Locale.ROOT).matches(".*\\.(tsr|tst)$"));
            if (isTimestamp) {
                timestamps.add(part.body);
            } else {
                CMSSignedData cms = parseSignedData(toDer(part.body));
                // Every other part must be SignedData that is not a token, and only one such part
                // is allowed; a second signed part or an unrecognised part means the data is not
                // an .m7m.
                if (signed != null || cms == null || isTimeStampToken(cms)) {
                    return null;
                }
                signed = part;
            }
        }
        // A message holding only timestamp parts is rejected.
        if (signed == null) {
            return null;
        }
        return new M7M(signed, timestamps);
    }

    private static int headerEnd(String text, int from) {
        // Whichever form of blank line comes first ends the headers, so mixed line endings still
        // work; -1 when there is no blank line.
        int crlf = text.indexOf("\r\n\r\n", from);
        int lf = text.indexOf("\n\n", from);
        if (crlf < 0) {
            return lf;
        }
        if (lf < 0) {
            return crlf;
        }
        return Math.min(crlf, lf);
    }

    private static String unfold(String headers) {
        // Folded headers, a line break followed by spaces or tabs, are joined into one line so
        // each header can be matched on a single line.
        return headers.replaceAll("\\r?\\n[ \\t]+", " ");
    }

    private static String header(String headers, String name) {
        // Case-insensitive, per-line match of the first header with that name; the name is quoted
        // so it is matched literally.
        Matcher m = Pattern.compile("(?im)^" + Pattern.quote(name) + ":\\s*(.*)$").matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }
}
