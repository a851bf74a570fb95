/*
 * Produces DER CMS SignedData for the given content, delegating the private-key step to a
 * HashSigner. sign sets up a spongycastle SignerInfoGenerator that uses TokenContentSigner as its
 * ContentSigner and CadesSignedAttributes for the signed attributes. The library digests the
 * content, asks CadesSignedAttributes for the table, writes the DER attributes into the content
 * signer's buffer and calls getSignature; that hashes the buffer and hands the 32-byte digest to
 * the HashSigner. Errors from the HashSigner leave that callback wrapped in SignerFailure and are
 * unwrapped back to the original CryptokiException. With a timestamp provider set, the finished
 * signer info is rebuilt with a timestamp token over its signature value.
 */
package com.belvovio.bit4signtool.sign.signer;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.timestamp.makers.TsaClient;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERUTCTime;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.ess.ESSCertIDv2;
import org.spongycastle.asn1.ess.SigningCertificateV2;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.IssuerSerial;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSAttributeTableGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.CMSTypedData;
import org.spongycastle.cms.SignerInfoGenerator;
import org.spongycastle.cms.SignerInfoGeneratorBuilder;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.bc.BcDigestCalculatorProvider;
import org.spongycastle.tsp.TimeStampToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Builds CAdES (ETSI EN 319 122) CMS SignedData with one signer: sha256WithRSA, signed attributes
 * content-type, message-digest, signing-certificate-v2 and (except for PAdES) signing-time; the
 * signer certificate is included. With a timestamp provider, the signature value is timestamped
 * and the token added as the signature-time-stamp unsigned attribute (level T).
 */
public class CmsSignatureBuilder {

    /**
     * Carries an explicit DER NULL parameter. It becomes the SignerInfo signature algorithm
     * through TokenContentSigner.getAlgorithmIdentifier.
     */
    private static final AlgorithmIdentifier SHA256_WITH_RSA =
            new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, org.spongycastle.asn1.DERNull.INSTANCE);

    private final HashSigner signer;
    /**
     * Null means no timestamp is requested and the output stays at the basic level.
     */
    private final TimestampProviderModel timestampProvider;

    public CmsSignatureBuilder(HashSigner signer, TimestampProviderModel timestampProvider) {
        this.signer = signer;
        this.timestampProvider = timestampProvider;
    }

    /**
     * Signs content.
     *
     * @param encapsulate true for an enveloping signature (.p7m), false for a detached one (PAdES)
     * @param signingTime whether to add the signing-time attribute (false for PAdES, where the
     *                    time goes in the signature dictionary)
     * @return the DER ContentInfo
     */
    public byte[] sign(byte[] content, boolean encapsulate, boolean signingTime) throws CryptokiException {
        X509Certificate certificate = signer.getCertificate();
        try {
            X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());
            // Created anew for every call because its buffer only grows; a reused instance would
            // hash the previous call's attributes together with the new ones.
            TokenContentSigner contentSigner = new TokenContentSigner(signer);
            // The digest calculator provider supplies the content digest matching the signer's
            // algorithm (SHA-256 here). The builder hands that digest to CadesSignedAttributes as
            // the DIGEST parameter.
            SignerInfoGenerator infoGenerator = new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
                    .setSignedAttributeGenerator(new CadesSignedAttributes(holder, certificate.getEncoded(), signingTime))
                    .build(contentSigner, holder);

            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(infoGenerator);
            generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
            CMSTypedData data = new CMSProcessableByteArray(content);
            CMSSignedData signed;
            // SignerFailure may escape generate directly or wrapped inside a CMSException,
            // depending on where the library catches it. Both paths rethrow the original code, so
            // a wrong PIN, for example, reaches the caller as its own CryptokiException rather
            // than as an unexpected error.
            try {
                signed = generator.generate(data, encapsulate);
            } catch (SignerFailure failure) {
                throw failure.cause;
            } catch (CMSException e) {
                if (e.getCause() instanceof SignerFailure) {
                    throw ((SignerFailure) e.getCause()).cause;
                }
                // Any other CMS failure goes to the outer catch and becomes
                // QDIGITSIGN_ERROR_UNEXPECTED.
                throw e;
            }
            // Must run after generate, since the timestamp covers the signature value that
            // generate produces.
            if (timestampProvider != null) {
                signed = addSignatureTimestamp(signed);
            }
            return signed.toASN1Structure().getEncoded(ASN1Encoding.DER);
        } catch (CryptokiException e) {
            throw e;
        } catch (SignerFailure failure) {
            throw failure.cause;
        } catch (CertificateEncodingException e) {
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR, e);
        } catch (OperatorCreationException | CMSException | IOException | RuntimeException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_UNEXPECTED, e);
        }
    }

    private CMSSignedData addSignatureTimestamp(CMSSignedData signed) throws CryptokiException, IOException, CMSException {
        // The generator was given exactly one SignerInfoGenerator, so the first signer is the only
        // one.
        SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
        // The timestamp imprint is the SHA-256 of the raw signature value bytes, not of the
        // content.
        TimeStampToken token = new TsaClient(timestampProvider).requestToken(sha256(info.getSignature()));
        Attribute attribute = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                new DERSet(token.toCMSSignedData().toASN1Structure()));
        // Freshly generated signer infos from sign have no unsigned attributes, so an empty table
        // is built to add to.
        AttributeTable unsigned = info.getUnsignedAttributes() == null
                ? new AttributeTable(new ASN1EncodableVector())
                : info.getUnsignedAttributes();
        // AttributeTable.add returns a new table, which is why the result is reassigned.
        unsigned = unsigned.add(attribute.getAttrType(), attribute.getAttrValues().getObjectAt(0));
        // SignerInformation and CMSSignedData cannot be edited in place, so both are rebuilt. The
        // signature stays valid because unsigned attributes are not covered by it.
        SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(info, unsigned);
        return CMSSignedData.replaceSigners(signed, new SignerInformationStore(stamped));
    }

    /**
     * SHA-256 is a required MessageDigest algorithm on Java platforms. The IllegalStateException
     * is therefore only a fallback, and sign maps it to the unexpected-error code.
     */
    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Carries a CryptokiException out of ContentSigner.getSignature, which cannot throw it. */
    static final class SignerFailure extends RuntimeException {
        final CryptokiException cause;

        SignerFailure(CryptokiException cause) {
            super(cause);
            this.cause = cause;
        }
    }

    /** A ContentSigner whose key operation is the HashSigner (token or remote service). */
    static final class TokenContentSigner implements ContentSigner {
        private final HashSigner signer;
        /**
         * Receives the DER-encoded signed attributes from the generator; they are the bytes that
         * actually get signed.
         */
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        TokenContentSigner(HashSigner signer) {
            this.signer = signer;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return SHA256_WITH_RSA;
        }

        @Override
        public OutputStream getOutputStream() {
            return buffer;
        }

        @Override
        public byte[] getSignature() {
            try {
                // The HashSigner gets only the 32-byte digest of the attributes, never the
                // attributes or the content themselves.
                return signer.signSha256(sha256(buffer.toByteArray()));
            } catch (CryptokiException e) {
                // getSignature cannot declare checked exceptions, so the code travels out as an
                // unchecked wrapper that sign unwraps.
                throw new SignerFailure(e);
            }
        }
    }

    /** Signed attributes of a CAdES-BES / PAdES signature. */
    static final class CadesSignedAttributes implements CMSAttributeTableGenerator {
        private final X509CertificateHolder certificate;
        private final byte[] certificateDer;
        private final boolean signingTime;

        CadesSignedAttributes(X509CertificateHolder certificate, byte[] certificateDer, boolean signingTime) {
            this.certificate = certificate;
            this.certificateDer = certificateDer;
            this.signingTime = signingTime;
        }

        @Override
        public AttributeTable getAttributes(Map parameters) {
            Hashtable<ASN1ObjectIdentifier, Attribute> table = new Hashtable<>();
            // Falls back to id-data when the generator passes no content type.
            ASN1ObjectIdentifier contentType = (ASN1ObjectIdentifier) parameters.get(CMSAttributeTableGenerator.CONTENT_TYPE);
            if (contentType == null) {
                contentType = PKCSObjectIdentifiers.data;
            }
            table.put(CMSAttributes.contentType, new Attribute(CMSAttributes.contentType, new DERSet(contentType)));
            // The content digest computed by the generator. Binding it here is what ties the
            // signature to the signed content.
            byte[] digest = (byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST);
            table.put(CMSAttributes.messageDigest, new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
            if (signingTime) {
                // Uses the device clock at the moment the attributes are built, encoded as
                // UTCTime.
                table.put(CMSAttributes.signingTime, new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(new Date()))));
            }
            // Identifies the signer certificate by the SHA-256 hash of its full DER encoding plus
            // issuer and serial number. Substituting another certificate with the same key would
            // therefore break verification.
            ESSCertIDv2 certId = new ESSCertIDv2(
                    new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                    sha256(certificateDer),
                    new IssuerSerial(new GeneralNames(new GeneralName(certificate.getIssuer())), certificate.getSerialNumber()));
            ASN1Encodable signingCertificate = new SigningCertificateV2(new ESSCertIDv2[]{certId});
            table.put(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                    new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCertificate)));
            // One attribute per type, since the Hashtable is keyed by attribute OID.
            return new AttributeTable(table);
        }
    }
}
