package com.belvovio.bit4signtool.sign.signer;

import android.util.Base64;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.timestamp.makers.TsaClient;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import org.spongycastle.tsp.TimeStampToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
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

    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
    private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    private static final String BASE64_ENCODING = "http://www.w3.org/2000/09/xmldsig#base64";
    private static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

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
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String signedProperties = "<xades:SignedProperties xmlns:ds=\"" + DS + "\" xmlns:xades=\"" + XADES + "\" Id=\""
                + signedPropertiesId + "\">"
                + "<xades:SignedSignatureProperties>"
                + "<xades:SigningTime>" + iso.format(new Date()) + "</xades:SigningTime>"
                + "<xades:SigningCertificate><xades:Cert><xades:CertDigest>"
                + "<ds:DigestMethod Algorithm=\"" + SHA256 + "\"></ds:DigestMethod>"
                + "<ds:DigestValue>" + b64(CmsSignatureBuilder.sha256(certificateDer)) + "</ds:DigestValue>"
                + "</xades:CertDigest><xades:IssuerSerial>"
                + "<ds:X509IssuerName>" + text(certificate.getIssuerX500Principal().getName()) + "</ds:X509IssuerName>"
                + "<ds:X509SerialNumber>" + certificate.getSerialNumber().toString() + "</ds:X509SerialNumber>"
                + "</xades:IssuerSerial></xades:Cert></xades:SigningCertificate>"
                + "</xades:SignedSignatureProperties>"
                + "<xades:SignedDataObjectProperties>"
                + "<xades:DataObjectFormat ObjectReference=\"#" + referenceId + "\">"
                + "<xades:MimeType>" + text(mime) + "</xades:MimeType>"
                + "</xades:DataObjectFormat>"
                + "</xades:SignedDataObjectProperties>"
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

        String unsignedProperties = "";
        if (timestampProvider != null) {
            TimeStampToken token = new TsaClient(timestampProvider).requestToken(CmsSignatureBuilder.sha256(utf8(signatureValue)));
            try {
                unsignedProperties = "<xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
                        + "<xades:SignatureTimeStamp Id=\"SignatureTimeStamp-" + id + "\">"
                        + "<ds:CanonicalizationMethod Algorithm=\"" + C14N + "\"></ds:CanonicalizationMethod>"
                        + "<xades:EncapsulatedTimeStamp>" + b64(token.getEncoded()) + "</xades:EncapsulatedTimeStamp>"
                        + "</xades:SignatureTimeStamp>"
                        + "</xades:UnsignedSignatureProperties></xades:UnsignedProperties>";
            } catch (IOException e) {
                throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_TOKEN, e);
            }
        }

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

    private static byte[] utf8(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Text node escaping of Canonical XML. */
    private static String text(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;");
    }

    /** Attribute value escaping of Canonical XML. */
    private static String attr(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                .replace("\t", "&#x9;").replace("\n", "&#xA;").replace("\r", "&#xD;");
    }
}
