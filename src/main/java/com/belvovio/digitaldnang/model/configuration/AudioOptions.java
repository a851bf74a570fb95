/*
 * Holds four independent flags, each false when constructed, that are read and written through
 * plain getters and setters: turn-on, turn-off, start-pairing and end-pairing. DeviceConfiguration
 * creates one by default. Because it is Serializable, it can be serialized along with that
 * configuration.
 */
package com.belvovio.digitaldnang.model.configuration;

import java.io.Serializable;

public class AudioOptions implements Serializable {
    private boolean turnOnEnabled = false;
    private boolean turnOffEnabled = false;
    private boolean startPairingEnabled = false;
    private boolean endPairingEnabled = false;

    public boolean isTurnOnEnabled() {
        return turnOnEnabled;
    }

    public void setTurnOnEnabled(final boolean turnOnEnabled) {
        this.turnOnEnabled = turnOnEnabled;
    }

    public boolean isTurnOffEnabled() {
        return turnOffEnabled;
    }

    public void setTurnOffEnabled(final boolean turnOffEnabled) {
        this.turnOffEnabled = turnOffEnabled;
    }

    public boolean isStartPairingEnabled() {
        return startPairingEnabled;
    }

    public void setStartPairingEnabled(final boolean startPairingEnabled) {
        this.startPairingEnabled = startPairingEnabled;
    }

    public boolean isEndPairingEnabled() {
        return endPairingEnabled;
    }

    public void setEndPairingEnabled(final boolean endPairingEnabled) {
        this.endPairingEnabled = endPairingEnabled;
    }
}
