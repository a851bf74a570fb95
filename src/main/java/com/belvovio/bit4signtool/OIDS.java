/*
 * Provides dotted OID string constants for common digest, signature, content and attribute
 * identifiers. getOID turns an OID into a short name through a table that is filled once in the
 * static initializer. The class cannot be instantiated, and that table is its only state.
 */
package com.belvovio.bit4signtool;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the object identifiers met in signatures and timestamps (digest, signature and
 * attribute OIDs).
 */
public final class OIDS {

    public static final String SHA1 = "1.3.14.3.2.26";
    public static final String SHA224 = "2.16.840.1.101.3.4.2.4";
    public static final String SHA256 = "2.16.840.1.101.3.4.2.1";
    public static final String SHA384 = "2.16.840.1.101.3.4.2.2";
    public static final String SHA512 = "2.16.840.1.101.3.4.2.3";
    public static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";
    public static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";
    public static final String ID_DATA = "1.2.840.113549.1.7.1";
    public static final String ID_SIGNED_DATA = "1.2.840.113549.1.7.2";
    public static final String SIGNING_CERTIFICATE_V2 = "1.2.840.113549.1.9.16.2.47";
    public static final String SIGNATURE_TIMESTAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";

    /**
     * Filled only in the static block and read only by getOID, so after class initialization every
     * thread sees the same fixed map.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        // Several entries have no public constant and are reachable only through getOID.
        NAMES.put("1.2.840.113549.2.5", "md5");
        NAMES.put(SHA1, "sha1");
        NAMES.put(SHA224, "sha224");
        NAMES.put(SHA256, "sha256");
        NAMES.put(SHA384, "sha384");
        NAMES.put(SHA512, "sha512");
        NAMES.put("2.16.840.1.101.3.4.2.8", "sha3-256");
        NAMES.put("2.16.840.1.101.3.4.2.9", "sha3-384");
        NAMES.put("2.16.840.1.101.3.4.2.10", "sha3-512");
        NAMES.put(RSA_ENCRYPTION, "rsa");
        NAMES.put("1.2.840.113549.1.1.5", "sha1WithRSA");
        NAMES.put(SHA256_WITH_RSA, "sha256WithRSA");
        NAMES.put("1.2.840.113549.1.1.12", "sha384WithRSA");
        NAMES.put("1.2.840.113549.1.1.13", "sha512WithRSA");
        NAMES.put("1.2.840.113549.1.1.10", "rsassaPss");
        NAMES.put("1.2.840.10045.2.1", "ecPublicKey");
        NAMES.put("1.2.840.10045.4.3.2", "sha256WithECDSA");
        NAMES.put("1.2.840.10045.4.3.3", "sha384WithECDSA");
        NAMES.put("1.2.840.10045.4.3.4", "sha512WithECDSA");
        NAMES.put(ID_DATA, "data");
        NAMES.put(ID_SIGNED_DATA, "signedData");
        NAMES.put("1.2.840.113549.1.9.16.1.4", "tstInfo");
        NAMES.put("1.2.840.113549.1.9.3", "contentType");
        NAMES.put("1.2.840.113549.1.9.4", "messageDigest");
        NAMES.put("1.2.840.113549.1.9.5", "signingTime");
        NAMES.put("1.2.840.113549.1.9.16.2.12", "signingCertificate");
        NAMES.put(SIGNING_CERTIFICATE_V2, "signingCertificateV2");
        NAMES.put(SIGNATURE_TIMESTAMP_TOKEN, "signatureTimeStampToken");
    }

    /**
     * Private so the class is used only through its static members.
     */
    private OIDS() {
    }

    /**
     * The name of a dotted OID, e.g. 2.16.840.1.101.3.4.2.1 gives "sha256". An unknown OID is
     * returned as it is, so the result is never null.
     */
    public static String getOID(String oid) {
        // Null gives an empty string rather than null.
        if (oid == null) {
            return "";
        }
        // The OID is trimmed for the lookup, so " 1.3.14.3.2.26 " gives "sha1".
        String name = NAMES.get(oid.trim());
        // An unknown OID comes back untrimmed, exactly as passed; for example, " 1.2.3 " keeps its
        // spaces.
        return name != null ? name : oid;
    }
}
