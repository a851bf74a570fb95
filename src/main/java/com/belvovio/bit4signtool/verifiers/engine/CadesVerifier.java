/*
 * Builds report nodes for CMS signers and RFC 3161 timestamps, and hands certificate judgement to
 * the CertificateChecker it is given. verify re-attaches detached content when needed, collects
 * the certificates carried by the SignedData and runs fill once per signer. fill checks the
 * signature bytes, the signing-certificate attribute and any signature timestamp, calls the
 * checker, and recurses into countersignatures. timeStamp checks a token's signature and, when
 * data is given, its message imprint, then calls the checker at the token's generation time.
 * Failures inside these checks are written into the node as error text or false flags instead of
 * being thrown.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import com.belvovio.bit4signtool.OIDS;
import com.belvovio.bit4signtool.verifiers.nodes.AccuracyNode;
import com.belvovio.bit4signtool.verifiers.nodes.CounterSignerNode;
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp;

import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.Time;
import org.spongycastle.asn1.ess.ESSCertID;
import org.spongycastle.asn1.ess.ESSCertIDv2;
import org.spongycastle.asn1.ess.SigningCertificate;
import org.spongycastle.asn1.ess.SigningCertificateV2;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerId;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.tsp.GenTimeAccuracy;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;
import org.spongycastle.util.Store;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Verifies CMS SignedData signers (CAdES, and the CMS inside PAdES) and RFC 3161 timestamps. */
public class CadesVerifier {


    private final CertificateChecker checker;

    public CadesVerifier(CertificateChecker checker) {
        this.checker = checker;
    }

    /**
     * One node per signer.
     *
     * @param detachedContent the signed data when the SignedData does not carry it (may be null)
     * @param type "CAdES" or "PAdES"
     */
    public List<SignatureNode> verify(CMSSignedData cms, byte[] detachedContent, String type) {
        // Without encapsulated content no signer can be checked, so when the caller supplies the
        // detached bytes the SignedData is rebuilt from its own encoding around them; if
        // rebuilding fails, every signer gets the content-unavailable error.
        boolean canVerify = cms.getSignedContent() != null;
        if (!canVerify && detachedContent != null) {
            try {
                cms = new CMSSignedData(new CMSProcessableByteArray(detachedContent), cms.getEncoded());
                canVerify = true;
            } catch (Exception e) {
                canVerify = false;
            }
        }
        // Only the certificates embedded in the SignedData are searched for each signer
        // certificate; trust anchors are added later by the checker.
        List<X509Certificate> pool = certificates(cms.getCertificates());
        List<SignatureNode> nodes = new ArrayList<>();
        for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
            nodes.add(fill(new SignatureNode(), signer, pool, type, canVerify));
        }
        return nodes;
    }

    /**
     * Converts every X509CertificateHolder in the store (a null selector matches all entries) to a
     * JCA certificate; other entries and failed conversions are dropped, and a null store gives an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    static List<X509Certificate> certificates(Store store) {
        List<X509Certificate> certificates = new ArrayList<>();
        if (store == null) {
            return certificates;
        }
        for (Object holder : store.getMatches(null)) {
            if (holder instanceof X509CertificateHolder) {
                X509Certificate cert = Crypto.toX509((X509CertificateHolder) holder);
                if (cert != null) {
                    certificates.add(cert);
                }
            }
        }
        return certificates;
    }

    /**
     * Returns the first pool certificate that the SignerId matches, so pool order decides which
     * certificate wins; certificates that fail to re-encode are skipped, and no match gives null.
     */
    static X509Certificate find(SignerId sid, Collection<X509Certificate> pool) {
        for (X509Certificate cert : pool) {
            try {
                if (sid.match(new X509CertificateHolder(cert.getEncoded()))) {
                    return cert;
                }
            } catch (Exception ignored) {
                // next
            }
        }
        return null;
    }

    /**
     * Also used for countersigners, which are passed canVerify true because their signed content
     * is the parent's signature value, held by the SignerInformation itself.
     */
    private SignatureNode fill(SignatureNode node, SignerInformation signer, List<X509Certificate> pool,
                               String type, boolean canVerify) {
        node.putText(ReportKeys.SIGNATURE_TYPE, type);
        node.putText(ReportKeys.SIGNATURE_ALGORITHM,
                Crypto.signatureAlgorithmName(signer.getDigestAlgOID(), signer.getEncryptionAlgOID()));
        X509Certificate cert = find(signer.getSID(), pool);

        AttributeTable signed = signer.getSignedAttributes();
        Attribute signingTime = signed == null ? null : signed.get(CMSAttributes.signingTime);
        if (signingTime != null) {
            try {
                // Only the first attribute value is read; a malformed time leaves the key absent
                // instead of failing the signer.
                Date date = Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
                node.getSignedAttributes().put(ReportKeys.SIGNING_TIME, Crypto.formatDate(date));
            } catch (Exception ignored) {
                // unreadable signing time
            }
        }

        // Error text comes from one of three cases: no certificate, no content, or an exception
        // during verification; a plain false result leaves intact false with no text.
        boolean intact = false;
        if (cert == null) {
            node.putText(ReportKeys.SIGNATURE_ERROR, "signer certificate not found");
        } else if (!canVerify) {
            node.putText(ReportKeys.SIGNATURE_ERROR, "signed content not available");
        } else {
            try {
                intact = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(Crypto.PROVIDER).build(cert.getPublicKey()));
            } catch (Exception e) {
                node.putText(ReportKeys.SIGNATURE_ERROR, String.valueOf(e.getMessage()));
            }
        }

        Attribute signingCertificate = signed == null ? null : signed.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
        Attribute signingCertificateV1 = signed == null ? null : signed.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
        // A cryptographically valid signature is still marked not intact when a
        // signing-certificate attribute names another certificate; when both versions are present
        // only V2 is compared.
        if (cert != null && (signingCertificate != null || signingCertificateV1 != null)
                && !signingCertificateMatches(signingCertificate, signingCertificateV1, cert)) {
            intact = false;
            node.putText(ReportKeys.SIGNATURE_ERROR, "the signing-certificate attribute does not match the signer certificate");
        }
        node.putFlag(ReportKeys.SIGNATURE_INTACT, intact);

        // signature timestamp
        Date validationTime = new Date();
        // Validation time moves from now to the timestamp's generation time only when that token
        // is intact and its TSA chain trusted. The token's imprint is checked against this
        // signer's signature value.
        AttributeTable unsigned = signer.getUnsignedAttributes();
        Attribute tsAttribute = unsigned == null ? null : unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (tsAttribute != null) {
            try {
                TimeStampToken token = new TimeStampToken(new CMSSignedData(
                        tsAttribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
                TimeStamp timeStamp = timeStamp(token, signer.getSignature(), pool);
                node.setSignatureTimeStamp(timeStamp);
                if (timeStamp.getFlag(ReportKeys.SIGNATURE_INTACT) && timeStamp.getFlag(ReportKeys.CERT_TRUSTED)) {
                    validationTime = token.getTimeStampInfo().getGenTime();
                }
            } catch (Exception ignored) {
                // unreadable timestamp: the signature is judged as not time-stamped
            }
        }

        checker.check(node, cert, pool, validationTime, false);

        // Missing mandatory signed attributes only add codes and leave the intact flag alone; the
        // signing-certificate code needs both versions absent.
        if (signed == null || signed.get(CMSAttributes.messageDigest) == null) {
            node.getDetailedErrors().add("ERROR_SIGNED_ATTRIBUTE_MD");
        }
        if (signingCertificate == null && signingCertificateV1 == null) {
            node.getDetailedErrors().add("ERROR_SIGNED_ATTRIBUTE_SC");
        }
        if (signed == null || signed.get(CMSAttributes.contentType) == null) {
            node.getDetailedErrors().add("ERROR_SIGNED_ATTRIBUTE_CT");
        }
        // Bit 1 of the JCA key-usage array is nonRepudiation; a certificate without the extension
        // returns null and counts as false.
        boolean nonRepudiation = cert != null && cert.getKeyUsage() != null && cert.getKeyUsage()[1];
        // Needs a strong digest, the V2 attribute (V1 alone fails), non-repudiation and 1024 or
        // more key bits; keyLength gives -1 for unrecognised key types, which always fail.
        // Example: RSA 2048, SHA-256 and V2 pass; the same with only V1 fails.
        node.putFlag(ReportKeys.CNIPA_COMPLIANT, Crypto.isStrongDigest(signer.getDigestAlgOID())
                && signingCertificate != null && nonRepudiation
                && cert != null && CertificateChecker.keyLength(cert.getPublicKey()) >= 1024);

        try {
            // An exception while reading countersignatures keeps the ones already added and drops
            // the rest.
            for (SignerInformation counter : signer.getCounterSignatures().getSigners()) {
                node.getCountersigners().add(fill(new CounterSignerNode(), counter, pool, type, true));
            }
        } catch (Exception ignored) {
            // unreadable countersignatures are left out
        }
        return node;
    }

    /**
     * Compares only the first certificate identifier with a hash of the certificate's DER
     * encoding; the caller ensures one attribute is non-null, and any parse or digest error counts
     * as a mismatch.
     */
    private static boolean signingCertificateMatches(Attribute v2, Attribute v1, X509Certificate cert) {
        try {
            byte[] encoded = cert.getEncoded();
            if (v2 != null) {
                SigningCertificateV2 sc = SigningCertificateV2.getInstance(v2.getAttrValues().getObjectAt(0));
                ESSCertIDv2 id = sc.getCerts()[0];
                AlgorithmIdentifier alg = id.getHashAlgorithm();
                // A V2 identifier without a hash algorithm is hashed with SHA-256.
                String oid = alg == null ? OIDS.SHA256 : alg.getAlgorithm().getId();
                return Arrays.equals(Crypto.digest(oid, encoded), id.getCertHash());
            }
            SigningCertificate sc = SigningCertificate.getInstance(v1.getAttrValues().getObjectAt(0));
            ESSCertID id = sc.getCerts()[0];
            return Arrays.equals(Crypto.digest(OIDS.SHA1, encoded), id.getCertHash());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A timestamp node.
     *
     * @param imprinted the data whose hash the token must carry; null when not available
     * @param pool further certificates to look for the TSA certificate in
     */
    public TimeStamp timeStamp(TimeStampToken token, byte[] imprinted, Collection<X509Certificate> pool) {
        TimeStamp node = new TimeStamp();
        TimeStampTokenInfo info = token.getTimeStampInfo();
        node.putText(ReportKeys.SIGNATURE_TYPE, "RFC3161");
        node.putText(ReportKeys.TS_DATE, Crypto.formatDate(info.getGenTime()));
        // Shown as upper-case hex, e.g. serial 255 becomes "FF".
        node.putText(ReportKeys.TS_SERIAL, info.getSerialNumber().toString(16).toUpperCase(Locale.ROOT));
        if (info.getPolicy() != null) {
            node.putText(ReportKeys.TS_POLICY, info.getPolicy().getId());
        }
        String imprintAlg = info.getMessageImprintAlgOID().getId();
        node.putText(ReportKeys.TS_IMPRINT_ALGORITHM, imprintAlg);
        GenTimeAccuracy accuracy = info.getGenTimeAccuracy();
        if (accuracy != null) {
            node.setAccuracy(new AccuracyNode(accuracy.getSeconds(), accuracy.getMillis(), accuracy.getMicros()));
        }

        // The token's own certificates come before the caller's pool, so find prefers them; the
        // combined list is also the chain pool given to the checker.
        List<X509Certificate> certificates = certificates(token.getCertificates());
        if (pool != null) {
            certificates.addAll(pool);
        }
        X509Certificate cert = find(token.getSID(), certificates);
        String digestOid = null;
        try {
            // If the signer cannot be read, digestOid stays null, which the compliance test below
            // accepts.
            SignerInformation signer = token.toCMSSignedData().getSignerInfos().getSigners().iterator().next();
            digestOid = signer.getDigestAlgOID();
            node.putText(ReportKeys.SIGNATURE_ALGORITHM,
                    Crypto.signatureAlgorithmName(signer.getDigestAlgOID(), signer.getEncryptionAlgOID()));
        } catch (Exception ignored) {
            // no algorithm shown
        }

        boolean signatureValid = false;
        if (cert == null) {
            node.putText(ReportKeys.SIGNATURE_ERROR, "TSA certificate not found");
        } else {
            try {
                signatureValid = token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(Crypto.PROVIDER).build(cert.getPublicKey()));
            } catch (Exception e) {
                node.putText(ReportKeys.SIGNATURE_ERROR, String.valueOf(e.getMessage()));
            }
        }
        // With no data to compare the imprint counts as valid and IMPRINT_VERIFIED is not set, so
        // a report can tell "not checked" from "matched".
        boolean imprintValid = true;
        if (imprinted != null) {
            try {
                imprintValid = Arrays.equals(Crypto.digest(imprintAlg, imprinted), info.getMessageImprintDigest());
            } catch (Exception e) {
                imprintValid = false;
            }
            node.putFlag(ReportKeys.IMPRINT_VERIFIED, imprintValid);
            if (!imprintValid) {
                node.putText(ReportKeys.SIGNATURE_ERROR, "the timestamp does not match the data");
            }
        }
        node.putFlag(ReportKeys.SIGNATURE_INTACT, signatureValid && imprintValid);

        // The TSA certificate is judged at the token's generation time with the timestamping
        // profile rules.
        checker.check(node, cert, certificates, info.getGenTime(), true);
        node.putFlag(ReportKeys.CNIPA_COMPLIANT, Crypto.isStrongDigest(imprintAlg)
                && (digestOid == null || Crypto.isStrongDigest(digestOid))
                && cert != null && CertificateChecker.keyLength(cert.getPublicKey()) >= 1024);
        return node;
    }

}
