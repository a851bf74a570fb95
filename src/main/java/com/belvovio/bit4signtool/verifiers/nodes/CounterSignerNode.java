package com.belvovio.bit4signtool.verifiers.nodes;

/** A countersignature: a signature over the signature value of its parent signature. */
public class CounterSignerNode extends SignatureNode {
    private static final long serialVersionUID = 1L;

    public CounterSignerNode() {
        super("counterSignature");
    }
}
