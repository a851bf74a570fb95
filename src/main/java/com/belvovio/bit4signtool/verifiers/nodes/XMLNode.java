package com.belvovio.bit4signtool.verifiers.nodes;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a verification report. The report is a tree of named elements: each carries its
 * values as text nodes (name to text, e.g. "verificationTime", "serial"), the Determina/AgID
 * compliance error codes, and the certificate the element is about.
 *
 * Nodes travel in bundles, so every field is Serializable. Equality stays the identity one, so
 * hashCode is stable for the life of the object (the detail views key colours on it).
 */
public class XMLNode implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Compliance error codes found for the element (e.g. "ERROR_CERT_KEY_USAGE"). */
    public static class DetailedErrors implements Serializable {
        private static final long serialVersionUID = 1L;
        private final List<String> errors = new ArrayList<>();

        public List<String> getErrors() {
            return errors;
        }

        public void add(String code) {
            if (!errors.contains(code)) {
                errors.add(code);
            }
        }

        public boolean isEmpty() {
            return errors.isEmpty();
        }
    }

    private final String name;
    private String filename;
    private final LinkedHashMap<String, String> textnodes = new LinkedHashMap<>();
    private final DetailedErrors detailedErrors = new DetailedErrors();
    private String legalReference;
    private X509Certificate certificate;
    private final ArrayList<X509Certificate> certificateChain = new ArrayList<>();

    public XMLNode(String name) {
        this.name = name;
    }

    /** The element name in the report ("signature", "counterSignature", "timeStamp"...). */
    public String getName() {
        return name;
    }

    /** The name of the file (envelope layer) the element was found in; null for nested elements. */
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Map<String, String> getTextnodes() {
        return textnodes;
    }

    public String getText(String key) {
        return textnodes.get(key);
    }

    /** Sets a text node; a null value removes it. */
    public void putText(String key, String value) {
        if (value == null) {
            textnodes.remove(key);
        } else {
            textnodes.put(key, value);
        }
    }

    public void putFlag(String key, boolean value) {
        textnodes.put(key, Boolean.toString(value));
    }

    public boolean getFlag(String key) {
        return "true".equals(textnodes.get(key));
    }

    public DetailedErrors getDetailedErrors() {
        return detailedErrors;
    }

    /** "1" = Determina AgID 189/2017, "2" = Determina AgID 147/2019. */
    public String getLegalReference() {
        return legalReference;
    }

    public void setLegalReference(String legalReference) {
        this.legalReference = legalReference;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /** The issuers of the certificate found while building its chain, nearest first. */
    public List<X509Certificate> getCertificateChain() {
        return certificateChain;
    }

    @Override
    public String toString() {
        return name + textnodes;
    }
}
