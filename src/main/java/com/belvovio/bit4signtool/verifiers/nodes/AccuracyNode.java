/*
 * Holds the seconds, milliseconds and microseconds of a timestamp's accuracy, fixed at
 * construction, and is serializable so it can travel with its TimeStamp node.
 */
package com.belvovio.bit4signtool.verifiers.nodes;

import java.io.Serializable;

/** The RFC 3161 Accuracy of a timestamp (absent parts are 0). */
public class AccuracyNode implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The three parts add up; for example, (1, 500, 0) means 1.5 seconds.
     */
    private final int seconds;
    private final int millis;
    private final int micros;

    public AccuracyNode(int seconds, int millis, int micros) {
        this.seconds = seconds;
        this.millis = millis;
        this.micros = micros;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMillis() {
        return millis;
    }

    public int getMicros() {
        return micros;
    }
}
