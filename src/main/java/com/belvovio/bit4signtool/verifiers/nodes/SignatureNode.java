package com.belvovio.bit4signtool.verifiers.nodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A signature of the report (CAdES signer, PAdES or XAdES signature) with its signed attributes
 * ("signingTime" as an ISO-8601 UTC string), its signature timestamp and its countersignatures.
 */
public class SignatureNode extends XMLNode {
    private static final long serialVersionUID = 1L;

    private TimeStamp signatureTimeStamp;
    private final LinkedHashMap<String, String> signedAttributes = new LinkedHashMap<>();
    private final ArrayList<XMLNode> countersigners = new ArrayList<>();

    public SignatureNode() {
        super("signature");
    }

    protected SignatureNode(String name) {
        super(name);
    }

    public TimeStamp getSignatureTimeStamp() {
        return signatureTimeStamp;
    }

    public void setSignatureTimeStamp(TimeStamp signatureTimeStamp) {
        this.signatureTimeStamp = signatureTimeStamp;
    }

    public Map<String, String> getSignedAttributes() {
        return signedAttributes;
    }

    /** The countersignatures (CounterSignerNode) of this signature; never null. */
    public List<XMLNode> getCountersigners() {
        return countersigners;
    }
}
