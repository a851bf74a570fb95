package com.belvovio.bit4signtool.sign.signer;

import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.C14N;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.DS;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.RSA_SHA256;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.SHA256;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.SIGNED_PROPERTIES_TYPE;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.XADES;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.attr;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.b64;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.signedPropertiesBody;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.unsignedProperties;
import static com.belvovio.bit4signtool.sign.signer.XadesEnvelopedSigner.utf8;

import android.util.Base64;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * XAdES-BES (ETSI EN 319 132, XAdES 1.3.2 namespace) enveloping signature: the file travels
 * base64-encoded in a ds:Object, signed together with the SignedProperties (signing time, signing
 * certificate digest and issuer/serial, data object format). With a timestamp provider a
 * SignatureTimeStamp over the SignatureValue is added (XAdES-T).
 * <p>
 * javax.xml.crypto is not part of Android, so the signed elements are written directly in their
 * Canonical XML 1.0 form (namespace declarations of the apex, sorted attributes, explicit end
 * tags, escaped text): the digest of what is written is the digest a verifier computes after
 * canonicalization.
 */
final class XadesEnvelopingSigner {

    private static final String BASE64_ENCODING = "http://www.w3.org/2000/09/xmldsig#base64";

    private XadesEnvelopingSigner() {
    }

    static byte[] sign(byte[] content, String mimeType, HashSigner signer, TimestampProviderModel timestampProvider)
            throws CryptokiException {
        // An XML document gets an enveloped signature inside it; other content travels in a ds:Object.
        org.w3c.dom.Document xml = mimeType == null || mimeType.contains("xml") ? XadesEnvelopedSigner.parse(content) : null;
        byte[] enveloped = xml == null ? null : XadesEnvelopedSigner.sign(content, xml, signer, timestampProvider);
        if (enveloped != null) {
            return enveloped;
        }
        X509Certificate certificate = signer.getCertificate();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String signatureId = "Signature-" + id;
        String objectId = "Object-" + id;
        String referenceId = "Reference-" + id;
        String signedPropertiesId = "SignedProperties-" + id;
        String signatureValueId = "SignatureValue-" + id;
        String mime = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;

        byte[] certificateDer;
        try {
            certificateDer = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR, e);
        }

        // ds:Object, canonical form (apex carries xmlns:ds).
        String object = "<ds:Object xmlns:ds=\"" + DS + "\" Encoding=\"" + BASE64_ENCODING + "\" Id=\"" + objectId
                + "\" MimeType=\"" + attr(mime) + "\">" + Base64.encodeToString(content, Base64.NO_WRAP) + "</ds:Object>";

        // xades:SignedProperties, canonical form (apex carries xmlns:ds and xmlns:xades).
        String signedProperties = "<xades:SignedProperties xmlns:ds=\"" + DS + "\" xmlns:xades=\"" + XADES + "\" Id=\""
                + signedPropertiesId + "\">"
                + signedPropertiesBody(certificate, certificateDer, referenceId, mime)
                + "</xades:SignedProperties>";

        String signedInfo = "<ds:SignedInfo xmlns:ds=\"" + DS + "\">"
                + "<ds:CanonicalizationMethod Algorithm=\"" + C14N + "\"></ds:CanonicalizationMethod>"
                + "<ds:SignatureMethod Algorithm=\"" + RSA_SHA256 + "\"></ds:SignatureMethod>"
                + "<ds:Reference Id=\"" + referenceId + "\" URI=\"#" + objectId + "\">"
                + "<ds:DigestMethod Algorithm=\"" + SHA256 + "\"></ds:DigestMethod>"
                + "<ds:DigestValue>" + b64(CmsSignatureBuilder.sha256(utf8(object))) + "</ds:DigestValue>"
                + "</ds:Reference>"
                + "<ds:Reference Type=\"" + SIGNED_PROPERTIES_TYPE + "\" URI=\"#" + signedPropertiesId + "\">"
                + "<ds:DigestMethod Algorithm=\"" + SHA256 + "\"></ds:DigestMethod>"
                + "<ds:DigestValue>" + b64(CmsSignatureBuilder.sha256(utf8(signedProperties))) + "</ds:DigestValue>"
                + "</ds:Reference>"
                + "</ds:SignedInfo>";

        byte[] signatureValueBytes = signer.signSha256(CmsSignatureBuilder.sha256(utf8(signedInfo)));
        String signatureValue = "<ds:SignatureValue xmlns:ds=\"" + DS + "\" Id=\"" + signatureValueId + "\">"
                + b64(signatureValueBytes) + "</ds:SignatureValue>";

        String unsignedProperties = unsignedProperties(timestampProvider, id, utf8(signatureValue));

        String document = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ds:Signature xmlns:ds=\"" + DS + "\" Id=\"" + signatureId + "\">"
                + signedInfo
                + signatureValue
                + "<ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + b64(certificateDer)
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo>"
                + object
                + "<ds:Object><xades:QualifyingProperties xmlns:xades=\"" + XADES + "\" Target=\"#" + signatureId + "\">"
                + signedProperties
                + unsignedProperties
                + "</xades:QualifyingProperties></ds:Object>"
                + "</ds:Signature>\n";
        return utf8(document);
    }
}
