/*
 * Parses an XML document, refusing DOCTYPE declarations where the parser supports that, registers
 * its Id attributes and turns each top-level ds:Signature into a SignatureNode for the report. For
 * each signature, the first KeyInfo certificate that decodes is taken as the signer, and its
 * public key alone checks the signature value and the reference digests. The remaining KeyInfo
 * certificates form a pool that is shared with the timestamp check and the certificate checker. A
 * readable SigningTime is copied into the signed attributes. A signature timestamp that comes back
 * intact and trusted moves the validation time from now to its generation time before the
 * certificate check runs. The CadesVerifier and CertificateChecker given to the constructor do the
 * timestamp and certificate work, while the node collects flags, error text and compliance
 * findings.
 */
package com.belvovio.bit4signtool.verifiers.engine;

import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode;
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp;
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode;
import com.belvovio.qdigitsign.Envelopes;

import org.apache.xml.security.c14n.Canonicalizer;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.util.encoders.Base64;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.KeySelector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Verifies the XML signatures (XAdES) of an XML file with the platform XML Digital Signature API
 * (javax.xml.crypto): references and signature value, the signer certificate from KeyInfo, the
 * XAdES SigningTime and the signature timestamp (token signature only).
 */
public class XadesVerifier {

    /**
     * Namespace of the ds elements, used both to recognise signed XML and to find Signature and
     * X509Certificate elements.
     */
    static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    private final CadesVerifier cades;
    private final CertificateChecker checker;

    public XadesVerifier(CadesVerifier cades, CertificateChecker checker) {
        this.cades = cades;
        this.checker = checker;
    }

    /**
     * A cheap test on the raw bytes: the first 64 bytes, decoded as Latin-1 and trimmed, must
     * start with '<' or a byte order mark, and the whole file must contain the namespace string
     * somewhere. data must not be null.
     */
    public static boolean looksLikeSignedXml(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 64), StandardCharsets.ISO_8859_1).trim();
        if (!(head.startsWith("<") || head.startsWith("\uFEFF") || head.startsWith("\u00EF\u00BB\u00BF"))) {
            return false;
        }
        return new String(data, StandardCharsets.ISO_8859_1).contains(DSIG_NS);
    }

    /**
     * Returns one node per top-level signature, in document order. Parse errors propagate to the
     * caller, while failures inside a single signature end up as error text on its node.
     */
    public List<XMLNode> verify(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and for the namespace checks in
        // insideSignature.
        factory.setNamespaceAware(true);
        try {
            // Parsers that do not know this feature throw, and are then used without it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // parser without the feature
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(xml));
        // Must run before validation, because same-document references (URI="#id") resolve only to
        // attributes registered as IDs.
        markIds(document.getDocumentElement());

        XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
        List<XMLNode> nodes = new ArrayList<>();
        NodeList signatures = document.getElementsByTagNameNS(DSIG_NS, "Signature");
        for (int i = 0; i < signatures.getLength(); i++) {
            Element element = (Element) signatures.item(i);
            // Signatures nested inside another ds:Signature also appear in the document-wide list,
            // but they are skipped here, so only top-level signatures get nodes.
            if (insideSignature(element)) {
                continue;
            }
            nodes.add(signatureNode(signatureFactory, element));
        }
        return nodes;
    }

    private SignatureNode signatureNode(XMLSignatureFactory factory, Element element) {
        SignatureNode node = new SignatureNode();
        node.putText(ReportKeys.SIGNATURE_TYPE, ReportKeys.TYPE_XADES);
        // The whole decoded list is also the pool that is passed to the timestamp and certificate
        // checks.
        List<X509Certificate> pool = keyInfoCertificates(element);
        X509Certificate cert = pool.isEmpty() ? null : pool.get(0);

        boolean intact = false;
        boolean strongDigests = true;
        if (cert == null) {
            node.putText(ReportKeys.SIGNATURE_ERROR, "signer certificate not found");
        } else {
            try {
                // The selector returns the signer certificate's key for every lookup, so KeyInfo's
                // own key data plays no part in validation.
                DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(cert.getPublicKey()), element);
                XMLSignature signature = factory.unmarshalXMLSignature(context);
                String method = signature.getSignedInfo().getSignatureMethod().getAlgorithm();
                node.putText(ReportKeys.SIGNATURE_ALGORITHM, algorithmName(method));
                for (Object reference : signature.getSignedInfo().getReferences()) {
                    String digest = ((Reference) reference).getDigestMethod().getAlgorithm();
                    // Any reference digest other than SHA-256, SHA-384 or SHA-512 clears
                    // strongDigests; for example, a URI ending in #sha1 does.
                    if (!(digest.endsWith("sha256") || digest.endsWith("sha384") || digest.endsWith("sha512"))) {
                        strongDigests = false;
                    }
                }
                // validate checks the signature value and each reference digest, and returns false
                // when any of them fails.
                intact = signature.validate(context);
                if (!intact) {
                    node.putText(ReportKeys.SIGNATURE_ERROR, "the signed data or the signature value has been modified");
                }
            } catch (Exception e) {
                // A null exception message is stored as the text "null".
                node.putText(ReportKeys.SIGNATURE_ERROR, String.valueOf(e.getMessage()));
            }
        }
        // intact stays false when no signer certificate was found or when validation threw.
        node.putFlag(ReportKeys.SIGNATURE_INTACT, intact);

        // firstDescendant matches the local name in any namespace, and the first match in document
        // order wins.
        Element signingTime = firstDescendant(element, "SigningTime");
        if (signingTime != null) {
            Date date = parseXmlDate(signingTime.getTextContent().trim());
            if (date != null) {
                node.getSignedAttributes().put(ReportKeys.SIGNING_TIME, Crypto.formatDate(date));
            }
        }

        // Starts as now and moves to the timestamp's generation time only when that timestamp is
        // both intact and trusted.
        Date validationTime = new Date();
        Element timeStampElement = firstDescendant(element, "SignatureTimeStamp");
        Element encapsulated = timeStampElement == null ? null : firstDescendant(timeStampElement, "EncapsulatedTimeStamp");
        if (encapsulated != null) {
            try {
                // Whitespace is stripped first because Base64 text inside XML elements is often
                // line-wrapped.
                TimeStampToken token = Envelopes.parseTimeStamp(Base64.decode(encapsulated.getTextContent().replaceAll("\\s", "")));
                if (token != null) {
                    // The token's imprint is over the canonical ds:SignatureValue.
                    org.apache.xml.security.Init.init();
                    Element method = firstDescendant(timeStampElement, "CanonicalizationMethod");
                    // When the timestamp element has no CanonicalizationMethod, inclusive C14N
                    // without comments is applied to the ds:SignatureValue element.
                    byte[] signatureValue = Canonicalizer.getInstance(method == null ? Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS
                            : method.getAttribute("Algorithm")).canonicalizeSubtree(firstDescendant(element, "SignatureValue"));
                    // Passes the token, the canonical bytes and the KeyInfo pool to the CAdES
                    // verifier; the flags on the TimeStamp it returns decide the validation time
                    // below.
                    TimeStamp timeStamp = cades.timeStamp(token, signatureValue, pool);
                    node.setSignatureTimeStamp(timeStamp);
                    if (timeStamp.getFlag(ReportKeys.SIGNATURE_INTACT) && timeStamp.getFlag(ReportKeys.CERT_TRUSTED)) {
                        validationTime = token.getTimeStampInfo().getGenTime();
                    }
                }
            } catch (Exception ignored) {
                // unreadable timestamp
            }
        }

        // cert may be null here, when KeyInfo had no readable certificate.
        checker.check(node, cert, pool, validationTime, false);
        // A signature with neither SigningCertificate nor SigningCertificateV2 anywhere below it
        // gets ERROR_SIGNED_ATTRIBUTE_SC and fails the CNIPA flag.
        boolean signingCertificate = firstDescendant(element, "SigningCertificate") != null
                || firstDescendant(element, "SigningCertificateV2") != null;
        if (!signingCertificate) {
            node.getDetailedErrors().add("ERROR_SIGNED_ATTRIBUTE_SC");
        }
        // Bit 1 of the X.509 key usage is nonRepudiation; a certificate without a key usage
        // extension counts as lacking it.
        boolean nonRepudiation = cert != null && cert.getKeyUsage() != null && cert.getKeyUsage()[1];
        // All four conditions are required. A null cert makes nonRepudiation false, so the key
        // length is never read for it.
        node.putFlag(ReportKeys.CNIPA_COMPLIANT, strongDigests && signingCertificate && nonRepudiation
                && CertificateChecker.keyLength(cert.getPublicKey()) >= 1024);
        return node;
    }

    /**
     * Maps the text after the last '#' of a signature-method URI to a JCA-style name; for example,
     * a URI ending in #rsa-sha256 gives sha256WithRSA. A URI without '#' is used whole, because
     * lastIndexOf gives -1 and substring starts at 0. Unknown fragments are returned unchanged.
     */
    static String algorithmName(String uri) {
        String fragment = uri.substring(uri.lastIndexOf('#') + 1);
        switch (fragment) {
            case "rsa-sha1":
                return "sha1WithRSA";
            case "rsa-sha256":
                return "sha256WithRSA";
            case "rsa-sha384":
                return "sha384WithRSA";
            case "rsa-sha512":
                return "sha512WithRSA";
            case "ecdsa-sha256":
                return "sha256WithECDSA";
            case "ecdsa-sha384":
                return "sha384WithECDSA";
            case "ecdsa-sha512":
                return "sha512WithECDSA";
            default:
                return fragment;
        }
    }

    /**
     * Collects every ds:X509Certificate below the signature in document order. Elements that fail
     * Base64 or X.509 decoding are skipped, and the list is empty when none decode.
     */
    private static List<X509Certificate> keyInfoCertificates(Element signature) {
        List<X509Certificate> certificates = new ArrayList<>();
        NodeList list = signature.getElementsByTagNameNS(DSIG_NS, "X509Certificate");
        for (int i = 0; i < list.getLength(); i++) {
            try {
                byte[] der = Base64.decode(list.item(i).getTextContent().replaceAll("\\s", ""));
                certificates.add((X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(der)));
            } catch (Exception ignored) {
                // skip unreadable certificate
            }
        }
        return certificates;
    }

    private static boolean insideSignature(Element element) {
        // Walks all ancestors up to the document, so a signature at any depth inside another
        // ds:Signature counts as nested.
        for (Node parent = element.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent instanceof Element && DSIG_NS.equals(parent.getNamespaceURI())
                    && "Signature".equals(parent.getLocalName())) {
                return true;
            }
        }
        return false;
    }

    private static Element firstDescendant(Element root, String localName) {
        // Searches only the descendants, not root itself, and returns null when nothing matches.
        NodeList list = root.getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /** Lets same-document references (URI="#id") find elements by their Id attributes. */
    private static void markIds(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            // Attributes created without namespace support have no local name, so their qualified
            // name is used instead.
            String name = attr.getLocalName() != null ? attr.getLocalName() : attr.getName();
            // Id, ID and id are all accepted, and each match is registered as an ID attribute so
            // references can find its element.
            if (name.equals("Id") || name.equals("ID") || name.equals("id")) {
                element.setIdAttributeNode(attr, true);
            }
        }
        // Recurses depth-first through every element, so the call depth equals the nesting depth
        // of the document.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                markIds((Element) child);
            }
        }
    }

    /**
     * Parses an xsd:dateTime lexical form, and returns null on any failure, including malformed
     * text.
     */
    private static Date parseXmlDate(String text) {
        try {
            return javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendar(text)
                    .toGregorianCalendar().getTime();
        } catch (Exception e) {
            return null;
        }
    }
}
