package com.belvovio.bit4signtool.sign.signer;

import android.util.Base64;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.timestamp.makers.TsaClient;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;

import org.apache.xml.security.c14n.Canonicalizer;
import org.spongycastle.tsp.TimeStampToken;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XAdES-BES enveloped signature (ETSI EN 319 132, XAdES 1.3.2 namespace) of an XML document: the
 * ds:Signature is added as the last child of the document element. Its first reference (URI "")
 * covers the whole document with the enveloped-signature and Canonical XML 1.0 transforms, the
 * second the SignedProperties. With a timestamp provider a SignatureTimeStamp over the
 * SignatureValue is added (XAdES-T). The document is canonicalized by Apache Santuario; the
 * signature's own elements are written in their canonical form (as in XadesEnvelopingSigner), with
 * the namespaces and xml:* attributes they inherit from the document element, because Android's
 * DOM does not report namespace declarations as attributes of the ancestors.
 */
final class XadesEnvelopedSigner {

    static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
    static final String C14N = Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS;
    private static final String ENVELOPED = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
    static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

    private XadesEnvelopedSigner() {
    }

    /** Parses the content as a namespace-aware XML document, or returns null when it is not XML. */
    static Document parse(byte[] content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            Document document = builder.parse(new InputSource(new ByteArrayInputStream(content)));
            return document.getDocumentElement() == null ? null : document;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] sign(byte[] content, Document document, HashSigner signer, TimestampProviderModel timestampProvider)
            throws CryptokiException {
        // The signature is written into the original bytes, before the end tag of the document
        // element; only ASCII is inserted, so any ASCII-compatible encoding of the file stays valid.
        String text = new String(content, StandardCharsets.ISO_8859_1);
        int end = text.lastIndexOf("</");
        if (end < 0 || content.length < 2 || content[0] == 0 || content[1] == 0) {
            return null;
        }
        org.apache.xml.security.Init.init();
        X509Certificate certificate = signer.getCertificate();
        byte[] certificateDer;
        try {
            certificateDer = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new CryptokiException(CryptokiException.CERTIFICATE_READ_ERROR, e);
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String signatureId = "Signature-" + id;
        String referenceId = "Reference-" + id;
        String signedPropertiesId = "SignedProperties-" + id;
        String signatureValueId = "SignatureValue-" + id;

        // What Canonical XML 1.0 puts on the apex of a signed element inside the document element:
        // the namespace declarations in scope and the inherited xml:* attributes.
        TreeMap<String, String> namespaces = new TreeMap<>();
        TreeMap<String, String> xmlAttributes = new TreeMap<>();
        NamedNodeMap rootAttributes = document.getDocumentElement().getAttributes();
        for (int i = 0; i < rootAttributes.getLength(); i++) {
            Node attribute = rootAttributes.item(i);
            String name = attribute.getNodeName();
            if (name.equals("xmlns") && !attribute.getNodeValue().isEmpty()) {
                namespaces.put("", attribute.getNodeValue());
            } else if (name.startsWith("xmlns:")) {
                namespaces.put(name.substring(6), attribute.getNodeValue());
            } else if (name.startsWith("xml:")) {
                xmlAttributes.put(name.substring(4), attribute.getNodeValue());
            }
        }
        namespaces.put("ds", DS);
        TreeMap<String, String> propertiesNamespaces = new TreeMap<>(namespaces);
        propertiesNamespaces.put("xades", XADES);

        try {
            // The enveloped-signature transform removes the signature again, so the digest of the
            // document before the signature is added is the one a verifier computes.
            byte[] documentDigest = CmsSignatureBuilder.sha256(
                    Canonicalizer.getInstance(C14N).canonicalizeSubtree(document));

            String signedPropertiesBody = signedPropertiesBody(certificate, certificateDer, referenceId, "text/xml")
                    + "</xades:SignedProperties>";
            String signedPropertiesStart = "<xades:SignedProperties%s Id=\"" + signedPropertiesId + "\"%s>";

            String signedInfoBody = "<ds:CanonicalizationMethod Algorithm=\"" + C14N + "\"></ds:CanonicalizationMethod>"
                    + "<ds:SignatureMethod Algorithm=\"" + RSA_SHA256 + "\"></ds:SignatureMethod>"
                    + "<ds:Reference Id=\"" + referenceId + "\" URI=\"\"><ds:Transforms>"
                    + "<ds:Transform Algorithm=\"" + ENVELOPED + "\"></ds:Transform>"
                    + "<ds:Transform Algorithm=\"" + C14N + "\"></ds:Transform></ds:Transforms>"
                    + "<ds:DigestMethod Algorithm=\"" + SHA256 + "\"></ds:DigestMethod>"
                    + "<ds:DigestValue>" + b64(documentDigest) + "</ds:DigestValue>"
                    + "</ds:Reference>"
                    + "<ds:Reference Type=\"" + SIGNED_PROPERTIES_TYPE + "\" URI=\"#" + signedPropertiesId + "\">"
                    + "<ds:DigestMethod Algorithm=\"" + SHA256 + "\"></ds:DigestMethod>"
                    + "<ds:DigestValue>" + b64(CmsSignatureBuilder.sha256(utf8(String.format(signedPropertiesStart,
                    declarations(propertiesNamespaces), attributes(xmlAttributes)) + signedPropertiesBody))) + "</ds:DigestValue>"
                    + "</ds:Reference>"
                    + "</ds:SignedInfo>";

            byte[] signatureValueBytes = signer.signSha256(CmsSignatureBuilder.sha256(utf8(
                    "<ds:SignedInfo" + declarations(namespaces) + attributes(xmlAttributes) + ">" + signedInfoBody)));
            String signatureValueRest = " Id=\"" + signatureValueId + "\"%s>" + b64(signatureValueBytes) + "</ds:SignatureValue>";

            String unsignedProperties = unsignedProperties(timestampProvider, id, utf8(
                    "<ds:SignatureValue" + declarations(namespaces) + String.format(signatureValueRest, attributes(xmlAttributes))));

            String signature = "<ds:Signature xmlns:ds=\"" + DS + "\" Id=\"" + signatureId + "\">"
                    + "<ds:SignedInfo>" + signedInfoBody
                    + "<ds:SignatureValue" + String.format(signatureValueRest, "")
                    + "<ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + b64(certificateDer)
                    + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo>"
                    + "<ds:Object><xades:QualifyingProperties xmlns:xades=\"" + XADES + "\" Target=\"#" + signatureId + "\">"
                    + String.format(signedPropertiesStart, "", "") + signedPropertiesBody
                    + unsignedProperties
                    + "</xades:QualifyingProperties></ds:Object>"
                    + "</ds:Signature>";
            ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + signature.length());
            out.write(content, 0, end);
            out.write(ascii(signature));
            out.write(content, end, content.length - end);
            return out.toByteArray();
        } catch (CryptokiException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_UNEXPECTED, e);
        }
    }

    /**
     * The content of xades:SignedProperties (both XAdES forms): signing time, the signing
     * certificate's digest and issuer/serial, and the data object format.
     */
    static String signedPropertiesBody(X509Certificate certificate, byte[] certificateDer, String referenceId, String mimeType) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<xades:SignedSignatureProperties>"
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
                + "<xades:MimeType>" + text(mimeType) + "</xades:MimeType>"
                + "</xades:DataObjectFormat>"
                + "</xades:SignedDataObjectProperties>";
    }

    /**
     * With a timestamp provider, the xades:UnsignedProperties with a SignatureTimeStamp over the
     * canonical SignatureValue (XAdES-T); "" without one.
     */
    static String unsignedProperties(TimestampProviderModel timestampProvider, String id, byte[] signatureValue)
            throws CryptokiException {
        if (timestampProvider == null) {
            return "";
        }
        TimeStampToken token = new TsaClient(timestampProvider).requestToken(CmsSignatureBuilder.sha256(signatureValue));
        try {
            return "<xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
                    + "<xades:SignatureTimeStamp Id=\"SignatureTimeStamp-" + id + "\">"
                    + "<ds:CanonicalizationMethod Algorithm=\"" + C14N + "\"></ds:CanonicalizationMethod>"
                    + "<xades:EncapsulatedTimeStamp>" + b64(token.getEncoded()) + "</xades:EncapsulatedTimeStamp>"
                    + "</xades:SignatureTimeStamp>"
                    + "</xades:UnsignedSignatureProperties></xades:UnsignedProperties>";
        } catch (IOException e) {
            throw new CryptokiException(CryptokiException.QDIGITSIGN_ERROR_INVALID_TS_TOKEN, e);
        }
    }

    /** Namespace declarations in canonical order: the default one first, then by prefix. */
    private static String declarations(TreeMap<String, String> namespaces) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            out.append(ns.getKey().isEmpty() ? " xmlns" : " xmlns:" + ns.getKey()).append("=\"").append(attr(ns.getValue())).append('"');
        }
        return out.toString();
    }

    private static String attributes(TreeMap<String, String> xmlAttributes) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> a : xmlAttributes.entrySet()) {
            out.append(" xml:").append(a.getKey()).append("=\"").append(attr(a.getValue())).append('"');
        }
        return out.toString();
    }

    static byte[] utf8(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** The text as ASCII, other characters as character references (same canonical form). */
    private static byte[] ascii(String value) {
        StringBuilder out = new StringBuilder(value.length());
        value.codePoints().forEach(c -> {
            if (c < 128) out.append((char) c);
            else out.append("&#x").append(Integer.toHexString(c).toUpperCase(Locale.ROOT)).append(';');
        });
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String text(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;");
    }

    static String attr(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                .replace("\t", "&#x9;").replace("\n", "&#xA;").replace("\r", "&#xD;");
    }

    static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
