/*
 * Static helpers that turn algorithm OIDs into names and digests, convert certificate holders into
 * JCA certificates, format bytes and dates for the report, and read attributes from X.500 names.
 * PROVIDER is the one BouncyCastle instance passed to digest lookup and to certificate conversion.
 * KEY_ALGORITHMS is filled once in the static block and only read after that. The name helpers
 * build on each other: subjectName and issuerName produce an X500Name, nameAttribute reads one
 * attribute from it, and displayName picks which attribute to show.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import com.belvovio.bit4signtool.OIDS;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Small crypto and formatting helpers shared by the verifiers. */
public final class Crypto {
    private Crypto() {
    }

    /**
     * A single provider instance, passed explicitly to MessageDigest.getInstance and to the
     * certificate converter so that both lookups go to BouncyCastle first.
     */
    public static final Provider PROVIDER = new BouncyCastleProvider();

    /**
     * Maps a public-key OID or a signature OID to the key part of the name built by
     * signatureAlgorithmName, so that either kind of OID gives the same suffix.
     */
    private static final Map<String, String> KEY_ALGORITHMS = new HashMap<>();

    static {
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.1", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.4", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.5", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.11", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.12", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.13", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.14", "RSA");
        KEY_ALGORITHMS.put("1.2.840.113549.1.1.10", "RSAandMGF1");
        KEY_ALGORITHMS.put("1.2.840.10045.2.1", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10045.4.1", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10045.4.3.1", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10045.4.3.2", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10045.4.3.3", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10045.4.3.4", "ECDSA");
        KEY_ALGORITHMS.put("1.2.840.10040.4.1", "DSA");
        KEY_ALGORITHMS.put("1.2.840.10040.4.3", "DSA");
    }

    /** "sha256" for 2.16.840.1.101.3.4.2.1; the OID itself when unknown. */
    public static String digestName(String oid) {
        return OIDS.getOID(oid);
    }

    /** "sha256WithRSA" from the digest and signature/key algorithm OIDs. */
    public static String signatureAlgorithmName(String digestOid, String encryptionOid) {
        // An OID missing from the table is appended as it is: if the digest name is sha256 and the
        // OID is unmapped, the result is "sha256With" followed by that OID.
        String key = KEY_ALGORITHMS.get(encryptionOid);
        return digestName(digestOid) + "With" + (key != null ? key : encryptionOid);
    }

    /** True for SHA-256 and stronger digests. */
    public static boolean isStrongDigest(String digestOid) {
        // Compares the resolved name, not the OID, so the result is true only when digestName
        // turns the OID into one of these names; an OID that comes back unchanged falls to
        // default.
        switch (digestName(digestOid)) {
            case "sha256":
            case "sha384":
            case "sha512":
            case "sha3-256":
            case "sha3-384":
            case "sha3-512":
                return true;
            default:
                return false;
        }
    }

    /** True when a certificate signature algorithm uses SHA-256 or stronger. */
    public static boolean isStrongCertificateAlgorithm(String sigAlgOid) {
        // Matches full signature-algorithm OIDs directly instead of going through digestName, so
        // any OID not listed here counts as not strong.
        switch (sigAlgOid) {
            case "1.2.840.113549.1.1.10": // RSASSA-PSS
            case "1.2.840.113549.1.1.11":
            case "1.2.840.113549.1.1.12":
            case "1.2.840.113549.1.1.13":
            case "1.2.840.10045.4.3.2":
            case "1.2.840.10045.4.3.3":
            case "1.2.840.10045.4.3.4":
            case "2.16.840.1.101.3.4.3.2": // dsa-with-sha256
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks PROVIDER for the OID first; if that fails, builds a JCA name from digestName and asks
     * the default providers. For example sha256 becomes SHA256 and then SHA-256, while sha3-256
     * becomes SHA3-256, then SHA-3-256 after the first replace, then SHA3-256 again. A second
     * failure propagates NoSuchAlgorithmException.
     */
    public static MessageDigest messageDigest(String digestOid) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance(digestOid, PROVIDER);
        } catch (NoSuchAlgorithmException e) {
            return MessageDigest.getInstance(digestName(digestOid).toUpperCase(Locale.ROOT).replace("SHA", "SHA-").replace("SHA-3-", "SHA3-"));
        }
    }

    /**
     * Feeds the parts into one digest in argument order, so digest(oid, a, b) equals the digest of
     * a followed by b; with no parts it gives the digest of empty input.
     */
    public static byte[] digest(String digestOid, byte[]... parts) throws NoSuchAlgorithmException {
        MessageDigest md = messageDigest(digestOid);
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    /**
     * Returns null instead of throwing when conversion fails, so callers must check the result.
     */
    public static X509Certificate toX509(X509CertificateHolder holder) {
        try {
            return new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(holder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Two upper-case digits per byte; masking with 0xFF stops negative bytes from sign-extending,
     * so byte -1 prints as FF.
     */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Builds a new formatter on each call, because a SimpleDateFormat holds mutable state and is
     * not thread-safe to share.
     */
    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The date format of the report: ISO-8601 in UTC. */
    public static String formatDate(Date date) {
        // A null date gives null rather than an exception; other dates are printed to the second,
        // with a literal Z because the zone is fixed to UTC.
        return date == null ? null : isoFormat().format(date);
    }

    /** The first value of an attribute of a name, or null. */
    public static String nameAttribute(X500Name name, ASN1ObjectIdentifier type) {
        // Uses only the first RDN that has the type and the first attribute inside it, so a
        // multi-valued RDN or a repeated attribute yields just that first value.
        RDN[] rdns = name.getRDNs(type);
        if (rdns == null || rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return IETFUtils.valueToString(value);
    }

    public static X500Name subjectName(X509Certificate cert) {
        // Re-parses the encoded principal into a BouncyCastle X500Name so that nameAttribute and
        // displayName can read single attributes from it.
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
    }

    public static X500Name issuerName(X509Certificate cert) {
        return X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
    }

    /** The common name of a name, or its full RFC 2253 text when it has none. */
    public static String displayName(X500Name name) {
        // Tries CN first, then O, and only then the string form of the whole name.
        String cn = nameAttribute(name, BCStyle.CN);
        if (cn != null) {
            return cn;
        }
        String o = nameAttribute(name, BCStyle.O);
        return o != null ? o : name.toString();
    }
}
