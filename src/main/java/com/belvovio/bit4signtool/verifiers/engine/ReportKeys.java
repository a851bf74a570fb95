/*
 * String constants that name the entries a verifier writes into report nodes, plus fixed values
 * for revocation status and signature type. The strings are the names readers look up, so renaming
 * a constant leaves the report as it is, while changing a string changes what readers must look
 * up. PadesVerifier, for example, writes SIGNATURE_INTACT, SIGNATURE_ERROR, SIGNING_TIME, REASON,
 * LOCATION and COVERS_WHOLE_DOCUMENT, and passes TYPE_PADES to the CAdES verifier.
 */
package com.belvovio.bit4signtool.verifiers.engine;

/** Names of the text nodes written into the report nodes by the verifier. */
public final class ReportKeys {
    private ReportKeys() {
    }

    // read by the app views
    public static final String VERIFICATION_TIME = "verificationTime";
    public static final String REVOCATION_SOURCE = "revocationStatusSource";
    public static final String REVOCATION_URL = "revocationStatusUrl";
    public static final String SERIAL = "serial";
    public static final String TS_DATE = "timeStampDate";
    public static final String TS_SERIAL = "timeStampSerial";
    public static final String TS_POLICY = "timeStampPolicyId";
    public static final String TS_IMPRINT_ALGORITHM = "timeStampImprintAlgorithm";
    /**
     * Used as a key in a signature's signed-attribute map; PadesVerifier stores an ISO-8601 UTC
     * string from Crypto.formatDate under it when the CMS has none.
     */
    public static final String SIGNING_TIME = "signingTime";

    // read through XMLNodeListUtils
    public static final String SIGNATURE_TYPE = "signatureType";
    public static final String SIGNATURE_ALGORITHM = "signatureAlgorithm";
    /**
     * Written as a flag; PadesVerifier sets it to false together with SIGNATURE_ERROR text when an
     * adbe.pkcs7.sha1 digest does not match the document.
     */
    public static final String SIGNATURE_INTACT = "signatureIntact";
    public static final String SIGNATURE_ERROR = "signatureError";
    public static final String CERT_VALID = "certificateValid";
    public static final String CERT_TRUSTED = "certificateTrusted";
    public static final String CERT_QUALIFIED = "certificateQualified";
    public static final String CA_CERT_VALID = "caCertificateValid";
    public static final String CERT_ALGORITHM_SHA256 = "certificateAlgorithmSHA256";
    public static final String CNIPA_COMPLIANT = "cnipaCompliant";
    public static final String REVOCATION_STATUS = "revocationStatus";
    public static final String REVOCATION_CHECK_TIME = "revocationCheckTime";
    public static final String REVOCATION_TIME = "revocationTime";
    public static final String VOL_HTTP_STATUS = "volHttpStatus";
    public static final String SUBJECT = "subject";
    public static final String SUBJECT_CN = "subjectCommonName";
    public static final String ISSUER = "issuer";
    public static final String ISSUER_CN = "issuerCommonName";
    public static final String NOT_BEFORE = "notBefore";
    public static final String NOT_AFTER = "notAfter";
    public static final String VALIDATION_TIME = "validationTime";
    public static final String IMPRINT_VERIFIED = "imprintVerified";
    /**
     * Set on every PDF node: true when the second byte range reaches the end of the file or only
     * whitespace and NUL bytes follow it.
     */
    public static final String COVERS_WHOLE_DOCUMENT = "coversWholeDocument";
    public static final String REASON = "reason";
    public static final String LOCATION = "location";

    /**
     * Unlike the constants above, these are values, not node names.
     */
    public static final String STATUS_GOOD = "GOOD";
    public static final String STATUS_REVOKED = "REVOKED";
    public static final String STATUS_UNKNOWN = "UNKNOWN";

    public static final String TYPE_CADES = "CAdES";
    /**
     * PadesVerifier passes TYPE_PADES when it verifies the CMS of a PDF signature.
     */
    public static final String TYPE_PADES = "PAdES";
    public static final String TYPE_XADES = "XAdES";
}
