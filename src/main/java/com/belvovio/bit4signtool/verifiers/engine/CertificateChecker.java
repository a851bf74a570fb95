/*
 * Judges one certificate for a report node: it writes descriptive fields, walks an issuer chain
 * through the signature's certificates and the configured trust anchors, and sets validity, trust
 * and qualified flags. When built with online true it also asks OCSP responders, then CRL
 * locations, for revocation status, and a revocation moves the validity flag only when it falls at
 * or before the validation time. That same time picks the legal reference, which decides the
 * profile rules checkProfile records as detailed error codes. Revocation answers, failed ones
 * included, are cached per issuer DN and serial for the life of the instance.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AccessDescription;
import org.spongycastle.asn1.x509.AuthorityInformationAccess;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.DistributionPointName;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.qualified.QCStatement;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cert.ocsp.BasicOCSPResp;
import org.spongycastle.cert.ocsp.CertificateID;
import org.spongycastle.cert.ocsp.CertificateStatus;
import org.spongycastle.cert.ocsp.OCSPReq;
import org.spongycastle.cert.ocsp.OCSPReqBuilder;
import org.spongycastle.cert.ocsp.OCSPResp;
import org.spongycastle.cert.ocsp.RevokedStatus;
import org.spongycastle.cert.ocsp.SingleResp;
import org.spongycastle.operator.DigestCalculatorProvider;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks a signer or TSA certificate: chain to a trust anchor, validity at the validation time,
 * qualified status, revocation through OCSP or CRL (when online), and the certificate profile
 * rules of CNIPA 45/2009, Determina AgID 189/2017 and AgID 147/2019. Results go into the node.
 */
public class CertificateChecker {

    /**
     * Dotted OID strings compared with identifiers read from certificates; QC_COMPLIANCE is looked
     * for among QC statements, AGID_POLICY_ARC as a policy prefix.
     */
    private static final String QC_COMPLIANCE = "0.4.0.1862.1.1";
    private static final String OID_QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";
    private static final String AGID_POLICY_ARC = "1.3.76.16";
    /** Signatures from this date on are judged under AgID 147/2019. */
    private static final long AGID_147_2019_FROM = 1559347200000L; // 2019-06-01T00:00:00Z

    private final VerifierConfiguration configuration;
    private final boolean online;
    /**
     * Keyed by issuer DN, "#" and decimal serial; a value can be null when the certificate lists
     * no HTTP location, and containsKey still reports that cached null.
     */
    private final Map<String, Revocation> revocationCache = new HashMap<>();

    /** The outcome of one revocation check. */
    static final class Revocation {
        /**
         * A null status means no usable answer; then httpStatus may hold the last HTTP code, or 0
         * when no response arrived.
         */
        String status;
        String source;
        String url;
        Date checkTime;
        Date revocationTime;
        Integer httpStatus;
    }

    public CertificateChecker(VerifierConfiguration configuration, boolean online) {
        this.configuration = configuration;
        this.online = online;
    }

    /** "1" (Determina 189/2017) or "2" (AgID 147/2019) for a signature made at that time. */
    public static String legalReferenceFor(Date signatureTime) {
        // A null time is judged as now. Example: a time one millisecond before the cutoff gives
        // "1", a time exactly at it gives "2".
        Date when = signatureTime != null ? signatureTime : new Date();
        return when.getTime() >= AGID_147_2019_FROM ? "2" : "1";
    }

    /**
     * Fills the certificate part of the node.
     *
     * @param pool certificates that came with the signature, used to build the chain
     * @param validationTime the time the certificate must be valid at (trusted time or now)
     * @param timeStamping true for a TSA certificate (other profile rules apply)
     * @return the certificate is valid at validationTime and not revoked before it
     */
    public boolean check(XMLNode node, X509Certificate cert, Collection<X509Certificate> pool,
                         Date validationTime, boolean timeStamping) {
        // Wall-clock moment of checking, unlike VALIDATION_TIME below, which can be a timestamp's
        // time.
        node.putText(ReportKeys.VERIFICATION_TIME, Crypto.formatDate(new Date()));
        // With no certificate the four flags are forced false, and no revocation, legal reference
        // or profile code is recorded.
        if (cert == null) {
            node.putFlag(ReportKeys.CERT_VALID, false);
            node.putFlag(ReportKeys.CERT_TRUSTED, false);
            node.putFlag(ReportKeys.CA_CERT_VALID, false);
            node.putFlag(ReportKeys.CERT_QUALIFIED, false);
            return false;
        }
        node.setCertificate(cert);
        X500Name subject = Crypto.subjectName(cert);
        X500Name issuer = Crypto.issuerName(cert);
        node.putText(ReportKeys.SUBJECT, subject.toString());
        node.putText(ReportKeys.SUBJECT_CN, Crypto.displayName(subject));
        node.putText(ReportKeys.ISSUER, issuer.toString());
        node.putText(ReportKeys.ISSUER_CN, Crypto.displayName(issuer));
        node.putText(ReportKeys.NOT_BEFORE, Crypto.formatDate(cert.getNotBefore()));
        node.putText(ReportKeys.NOT_AFTER, Crypto.formatDate(cert.getNotAfter()));
        node.putText(ReportKeys.SERIAL, cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT));
        node.putText(ReportKeys.VALIDATION_TIME, Crypto.formatDate(validationTime));
        node.putFlag(ReportKeys.CERT_ALGORITHM_SHA256, Crypto.isStrongCertificateAlgorithm(cert.getSigAlgOID()));

        // chain
        List<X509Certificate> candidates = new ArrayList<>();
        // Signature certificates are tried before trust anchors when each issuer is looked up.
        if (pool != null) {
            candidates.addAll(pool);
        }
        candidates.addAll(configuration.getTrustAnchors());
        // The node's chain is cleared and refilled with the issuers above cert, never cert itself.
        List<X509Certificate> chain = node.getCertificateChain();
        chain.clear();
        boolean trusted = false;
        X509Certificate current = cert;
        // At most 12 links; stops at a trust anchor (trusted), a missing issuer, a certificate
        // that issues itself, or a loop. Example: leaf, intermediate, anchor gives chain
        // [intermediate, anchor] and trusted on the third pass; a leaf that is itself an anchor is
        // trusted with an empty chain.
        for (int depth = 0; depth < 12; depth++) {
            if (isAnchor(current)) {
                trusted = true;
                break;
            }
            X509Certificate next = findIssuer(current, candidates);
            if (next == null || next.equals(current) || chain.contains(next)) {
                break;
            }
            chain.add(next);
            current = next;
        }
        node.putFlag(ReportKeys.CERT_TRUSTED, trusted);
        // The direct issuer, also the certificate revocation is checked against.
        X509Certificate issuerCert = chain.isEmpty() ? null : chain.get(0);
        // The issuer must be valid at the validation time and either the chain is anchored, the
        // issuer is an anchor, or the chain has more than one link; an empty chain gives false.
        boolean caValid = issuerCert != null && validAt(issuerCert, validationTime)
                && (trusted || isAnchor(issuerCert) || chain.size() > 1);
        node.putFlag(ReportKeys.CA_CERT_VALID, caValid);
        node.putFlag(ReportKeys.CERT_QUALIFIED, isQualified(cert));

        boolean valid = validAt(cert, validationTime);

        // Checked only online and only with an issuer. A revocation strictly after the validation
        // time keeps the certificate valid, so a trusted timestamp made before revocation keeps it
        // valid; a revoked answer without a date invalidates it, and UNKNOWN changes nothing.
        if (online) {
            Revocation revocation = revocation(cert, issuerCert);
            if (revocation != null) {
                if (revocation.status != null) {
                    node.putText(ReportKeys.REVOCATION_STATUS, revocation.status);
                    node.putText(ReportKeys.REVOCATION_SOURCE, revocation.source);
                    node.putText(ReportKeys.REVOCATION_URL, revocation.url);
                    node.putText(ReportKeys.REVOCATION_CHECK_TIME, Crypto.formatDate(revocation.checkTime));
                    if (ReportKeys.STATUS_REVOKED.equals(revocation.status)) {
                        node.putText(ReportKeys.REVOCATION_TIME, Crypto.formatDate(revocation.revocationTime));
                        if (revocation.revocationTime == null || !revocation.revocationTime.after(validationTime)) {
                            valid = false;
                        }
                    }
                } else if (revocation.httpStatus != null) {
                    // Only when no responder gave a status is the last HTTP code reported.
                    node.putText(ReportKeys.VOL_HTTP_STATUS, String.valueOf(revocation.httpStatus));
                }
            }
        }
        node.putFlag(ReportKeys.CERT_VALID, valid);

        // Taken from the validation time, so a trusted timestamp decides which rule set applies.
        String legalReference = legalReferenceFor(validationTime);
        node.setLegalReference(legalReference);
        checkProfile(node, cert, timeStamping, legalReference);
        return valid;
    }

    /**
     * Both bounds are inclusive: a date equal to notBefore or notAfter counts as valid.
     */
    private static boolean validAt(X509Certificate cert, Date date) {
        return !date.before(cert.getNotBefore()) && !date.after(cert.getNotAfter());
    }

    /**
     * Matches an anchor exactly or by the same subject and the same encoded public key, so a
     * re-issued anchor certificate with the same key still counts.
     */
    private boolean isAnchor(X509Certificate cert) {
        for (X509Certificate anchor : configuration.getTrustAnchors()) {
            if (anchor.equals(cert)) {
                return true;
            }
            if (anchor.getSubjectX500Principal().equals(cert.getSubjectX500Principal())
                    && Arrays.equals(anchor.getPublicKey().getEncoded(), cert.getPublicKey().getEncoded())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A candidate is the issuer only if its subject equals cert's issuer DN and its key verifies
     * cert's signature; the first such candidate in list order wins.
     */
    private static X509Certificate findIssuer(X509Certificate cert, List<X509Certificate> candidates) {
        for (X509Certificate candidate : candidates) {
            if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())
                    && verifies(cert, candidate.getPublicKey())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tries the default provider first, then Crypto.PROVIDER, so an algorithm missing from one can
     * still be checked; failure with both gives false.
     */
    static boolean verifies(X509Certificate cert, PublicKey key) {
        try {
            cert.verify(key);
            return true;
        } catch (Exception e) {
            try {
                cert.verify(key, Crypto.PROVIDER);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * getExtensionValue returns the extension wrapped in a DER OCTET STRING, so it is unwrapped
     * before the statement sequence is parsed; any statement with QC_COMPLIANCE makes the
     * certificate qualified.
     */
    static boolean isQualified(X509Certificate cert) {
        try {
            byte[] ext = cert.getExtensionValue(OID_QC_STATEMENTS);
            if (ext == null) {
                return false;
            }
            ASN1Sequence statements = ASN1Sequence.getInstance(
                    ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
            for (ASN1Encodable statement : statements) {
                if (QC_COMPLIANCE.equals(QCStatement.getInstance(statement).getStatementId().getId())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // malformed extension: not qualified
        }
        return false;
    }

    /**
     * Only adds detailed error codes and changes no flag; if the certificate cannot become a
     * holder, no code is added. Rules for both kinds come first, then the TSA or the signer rules.
     */
    private static void checkProfile(XMLNode node, X509Certificate cert, boolean timeStamping, String legalReference) {
        XMLNode.DetailedErrors errors = node.getDetailedErrors();
        X509CertificateHolder holder;
        try {
            holder = new JcaX509CertificateHolder(cert);
        } catch (Exception e) {
            return;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        Extension keyUsageExt = holder.getExtension(Extension.keyUsage);
        int bits = keyLength(cert.getPublicKey());
        boolean ec = cert.getPublicKey() instanceof ECPublicKey;

        // Minimum 256 bits for EC keys and 2048 otherwise; an unknown key type (-1) is not
        // reported. Example: RSA 1024 fails, a P-256 key passes.
        if (bits > 0 && bits < (ec ? 256 : 2048)) {
            errors.add("ERROR_CERT_KEYLEN_2048");
        }
        if (holder.getExtension(Extension.subjectKeyIdentifier) == null
                || holder.getExtension(Extension.authorityKeyIdentifier) == null) {
            errors.add("ERROR_CERT_KEY_IDENTIFIER");
        }
        Extension aki = holder.getExtension(Extension.authorityKeyIdentifier);
        if (aki != null && aki.isCritical()) {
            errors.add("ERROR_CERT_AUTH_KEY_IDENTIFIER_CRITICAL");
        }
        if (holder.getExtension(Extension.authorityInfoAccess) == null) {
            errors.add("ERROR_CERT_AUTHINFOACCESS");
        }
        X500Name issuer = holder.getIssuer();
        // The issuer DN needs country, organisation and common name.
        if (Crypto.nameAttribute(issuer, BCStyle.C) == null || Crypto.nameAttribute(issuer, BCStyle.O) == null
                || Crypto.nameAttribute(issuer, BCStyle.CN) == null) {
            errors.add("ERROR_CERT_ISSUERDN");
        }
        // The policy arc is required only under reference "2".
        if ("2".equals(legalReference) && !hasAgidPolicy(holder)) {
            errors.add("ERROR_CERT_AGIDPOLICY");
        }

        if (timeStamping) {
            // For a TSA, key usage may be absent, but if present it must include digitalSignature
            // (bit 0).
            if (keyUsageExt != null && keyUsage != null && !keyUsage[0]) {
                errors.add("ERROR_CERT_DIGITALSIG");
            }
            Extension eku = holder.getExtension(Extension.extendedKeyUsage);
            // A missing extended key usage is reported both as missing and as lacking the
            // timestamping purpose.
            if (eku == null) {
                errors.add("ERROR_CERT_EXTKEY_USAGE");
                errors.add("ERROR_CERT_TIMESTAMPING");
            } else {
                if (!eku.isCritical()) {
                    errors.add("ERROR_CERT_CRITICAL_EXTKEY_USAGE");
                }
                List<String> purposes;
                try {
                    purposes = cert.getExtendedKeyUsage();
                } catch (Exception e) {
                    purposes = null;
                }
                String timeStampingOid = KeyPurposeId.id_kp_timeStamping.getId();
                // Timestamping must be present and alone: timestamping plus clientAuth adds the
                // exclusive code; an unreadable list counts as lacking it.
                if (purposes == null || !purposes.contains(timeStampingOid)) {
                    errors.add("ERROR_CERT_TIMESTAMPING");
                } else if (purposes.size() > 1) {
                    errors.add("ERROR_CERT_EXCLUSIVE_TIMESTAMPING");
                }
            }
        } else {
            // For a signer, key usage must exist, be critical, and set nonRepudiation (bit 1)
            // alone; digitalSignature plus nonRepudiation adds the exclusive code once, because of
            // the break.
            if (keyUsageExt == null || keyUsage == null) {
                errors.add("ERROR_CERT_KEY_USAGE");
            } else {
                if (!keyUsageExt.isCritical()) {
                    errors.add("ERROR_CERT_CRITICAL_KEY_USAGE");
                }
                if (!keyUsage[1]) {
                    errors.add("ERROR_CERT_REPUDIATION");
                } else {
                    for (int i = 0; i < keyUsage.length; i++) {
                        if (i != 1 && keyUsage[i]) {
                            errors.add("ERROR_CERT_EXCLUSIVE_REPUDIATION");
                            break;
                        }
                    }
                }
            }
            X500Name subject = holder.getSubject();
            // The subject needs country, common name, and a serialNumber or a dnQualifier.
            if (Crypto.nameAttribute(subject, BCStyle.C) == null || Crypto.nameAttribute(subject, BCStyle.CN) == null
                    || (Crypto.nameAttribute(subject, BCStyle.SERIALNUMBER) == null
                    && Crypto.nameAttribute(subject, BCStyle.DN_QUALIFIER) == null)) {
                errors.add("ERROR_CERT_SUBJECTDN");
            }
            // Only signer certificates must carry the qualified statement.
            if (!isQualified(cert)) {
                errors.add("ERROR_CERT_QC_STATEMENTS");
            }
        }
    }

    private static boolean hasAgidPolicy(X509CertificateHolder holder) {
        Extension policies = holder.getExtension(Extension.certificatePolicies);
        if (policies == null) {
            return false;
        }
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(policies.getParsedValue());
            for (ASN1Encodable info : seq) {
                String oid = org.spongycastle.asn1.x509.PolicyInformation.getInstance(info).getPolicyIdentifier().getId();
                if (oid.equals(AGID_POLICY_ARC) || oid.startsWith(AGID_POLICY_ARC + ".")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // malformed: no policy
        }
        return false;
    }

    /**
     * Key size in bits from the RSA modulus, the EC group order or the DSA prime p; -1 for any
     * other key type.
     */
    static int keyLength(PublicKey key) {
        if (key instanceof RSAPublicKey) {
            return ((RSAPublicKey) key).getModulus().bitLength();
        }
        if (key instanceof ECPublicKey) {
            return ((ECPublicKey) key).getParams().getOrder().bitLength();
        }
        if (key instanceof DSAPublicKey) {
            return ((DSAPublicKey) key).getParams().getP().bitLength();
        }
        return -1;
    }

    /**
     * Without an issuer no OCSP request can be built, so nothing is looked up or cached. OCSP
     * locations are tried in order, then CRL locations, and the first answer with a status wins;
     * otherwise the last failed attempt is cached and returned, or null when no location exists.
     */
    private Revocation revocation(X509Certificate cert, X509Certificate issuer) {
        if (issuer == null) {
            return null;
        }
        // The same certificate met in several signatures, or as a countersigner, reaches the
        // network once per checker.
        String key = cert.getIssuerX500Principal().getName() + "#" + cert.getSerialNumber();
        if (revocationCache.containsKey(key)) {
            return revocationCache.get(key);
        }
        Revocation failure = null;
        for (String url : accessLocations(cert)) {
            Revocation r = ocsp(cert, issuer, url);
            if (r.status != null) {
                revocationCache.put(key, r);
                return r;
            }
            failure = r;
        }
        for (String url : crlLocations(cert)) {
            Revocation r = crl(cert, issuer, url);
            if (r.status != null) {
                revocationCache.put(key, r);
                return r;
            }
            failure = r;
        }
        revocationCache.put(key, failure);
        return failure;
    }

    /**
     * Collects HTTP URIs of OCSP access descriptions from the AIA extension; a malformed extension
     * keeps the URLs gathered before the error.
     */
    private static List<String> accessLocations(X509Certificate cert) {
        List<String> urls = new ArrayList<>();
        try {
            byte[] ext = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
            if (ext == null) {
                return urls;
            }
            AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(
                    ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
            for (AccessDescription description : aia.getAccessDescriptions()) {
                if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())) {
                    addHttpUri(urls, description.getAccessLocation());
                }
            }
        } catch (Exception ignored) {
            // malformed extension
        }
        return urls;
    }

    /**
     * Only full-name distribution points are read; relative names and non-URI names are skipped.
     */
    private static List<String> crlLocations(X509Certificate cert) {
        List<String> urls = new ArrayList<>();
        try {
            byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
            if (ext == null) {
                return urls;
            }
            CRLDistPoint points = CRLDistPoint.getInstance(
                    ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
            for (DistributionPoint point : points.getDistributionPoints()) {
                DistributionPointName name = point.getDistributionPoint();
                if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
                    for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
                        addHttpUri(urls, generalName);
                    }
                }
            }
        } catch (Exception ignored) {
            // malformed extension
        }
        return urls;
    }

    /**
     * The case-insensitive "http" prefix admits both http and https and drops ldap and other
     * schemes.
     */
    private static void addHttpUri(List<String> urls, GeneralName name) {
        if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
            String uri = name.getName().toString();
            if (uri.toLowerCase(Locale.ROOT).startsWith("http")) {
                urls.add(uri);
            }
        }
    }

    /**
     * Sends a SHA-1 CertificateID built from the issuer and serial. The response must be
     * SUCCESSFUL, basic and signed by the issuer or an authorised responder, else status stays
     * null; the first single response with the same serial is used, producedAt being the check
     * time.
     */
    private Revocation ocsp(X509Certificate cert, X509Certificate issuer, String url) {
        Revocation result = new Revocation();
        result.source = "OCSP";
        result.url = url;
        try {
            DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider(Crypto.PROVIDER).build();
            CertificateID id = new CertificateID(digests.get(CertificateID.HASH_SHA1),
                    new JcaX509CertificateHolder(issuer), cert.getSerialNumber());
            OCSPReq request = new OCSPReqBuilder().addRequest(id).build();
            byte[] body = http(url, request.getEncoded(), "application/ocsp-request", result);
            if (body == null) {
                return result;
            }
            OCSPResp response = new OCSPResp(body);
            if (response.getStatus() != OCSPResp.SUCCESSFUL || !(response.getResponseObject() instanceof BasicOCSPResp)) {
                return result;
            }
            BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            if (!ocspSignatureValid(basic, issuer)) {
                return result;
            }
            for (SingleResp single : basic.getResponses()) {
                if (!single.getCertID().getSerialNumber().equals(cert.getSerialNumber())) {
                    continue;
                }
                CertificateStatus status = single.getCertStatus();
                result.checkTime = basic.getProducedAt();
                if (status == CertificateStatus.GOOD) {
                    result.status = ReportKeys.STATUS_GOOD;
                } else if (status instanceof RevokedStatus) {
                    result.status = ReportKeys.STATUS_REVOKED;
                    result.revocationTime = ((RevokedStatus) status).getRevocationTime();
                } else {
                    result.status = ReportKeys.STATUS_UNKNOWN;
                }
                return result;
            }
        } catch (Exception e) {
            // unusable response: no status
        }
        return result;
    }

    /**
     * The issuer key is tried first; otherwise a responder certificate carried in the response is
     * accepted if the issuer signed it, it holds the OCSP-signing purpose, it is valid at
     * producedAt, and it verifies the response.
     */
    private static boolean ocspSignatureValid(BasicOCSPResp basic, X509Certificate issuer) {
        try {
            JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder().setProvider(Crypto.PROVIDER);
            if (basic.isSignatureValid(builder.build(issuer.getPublicKey()))) {
                return true;
            }
        } catch (Exception ignored) {
            // try the delegated responder
        }
        for (X509CertificateHolder responder : basic.getCerts()) {
            try {
                X509Certificate responderCert = Crypto.toX509(responder);
                if (responderCert != null && verifies(responderCert, issuer.getPublicKey())
                        && responderCert.getExtendedKeyUsage() != null
                        && responderCert.getExtendedKeyUsage().contains(KeyPurposeId.id_kp_OCSPSigning.getId())
                        && validAt(responderCert, basic.getProducedAt())
                        && basic.isSignatureValid(new JcaContentVerifierProviderBuilder()
                        .setProvider(Crypto.PROVIDER).build(responder))) {
                    return true;
                }
            } catch (Exception ignored) {
                // next
            }
        }
        return false;
    }

    /**
     * Downloads by GET and requires the CRL to verify under the issuer key; any exception, a bad
     * signature included, leaves status null. thisUpdate becomes the check time, and a serial not
     * listed means good.
     */
    private Revocation crl(X509Certificate cert, X509Certificate issuer, String url) {
        Revocation result = new Revocation();
        result.source = "CRL";
        result.url = url;
        try {
            byte[] body = http(url, null, null, result);
            if (body == null) {
                return result;
            }
            X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(body));
            crl.verify(issuer.getPublicKey());
            result.checkTime = crl.getThisUpdate();
            X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
            if (entry != null) {
                result.status = ReportKeys.STATUS_REVOKED;
                result.revocationTime = entry.getRevocationDate();
            } else {
                result.status = ReportKeys.STATUS_GOOD;
            }
        } catch (Exception e) {
            // unusable CRL: no status
        }
        return result;
    }

    /** GET (body null) or POST; the HTTP status of a failure is kept in result (0 = no answer). */
    private byte[] http(String url, byte[] body, String contentType, Revocation result) {
        // Timeouts come from the configuration and a body switches to POST. Any code but 200 is
        // stored and gives null, an I/O or runtime failure stores 0, and the connection is
        // disconnected in every case.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(configuration.getConnectTimeoutMillis());
            connection.setReadTimeout(configuration.getReadTimeoutMillis());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                result.httpStatus = code;
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return com.belvovio.qdigitsign.Envelopes.readAll(in);
            }
        } catch (IOException | RuntimeException e) {
            result.httpStatus = 0;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
