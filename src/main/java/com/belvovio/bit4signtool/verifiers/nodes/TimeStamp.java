package com.belvovio.bit4signtool.verifiers.nodes;

/**
 * An RFC 3161 timestamp of the report: a signature timestamp, a document timestamp (PDF) or a
 * timestamp of a .tsd/.m7m/.tsr/.tst envelope. Text nodes: timeStampDate, timeStampSerial,
 * timeStampPolicyId, timeStampImprintAlgorithm (dotted OID).
 */
public class TimeStamp extends XMLNode {
    private static final long serialVersionUID = 1L;

    private AccuracyNode accuracy;

    public TimeStamp() {
        super("timeStamp");
    }

    public AccuracyNode getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(AccuracyNode accuracy) {
        this.accuracy = accuracy;
    }
}
