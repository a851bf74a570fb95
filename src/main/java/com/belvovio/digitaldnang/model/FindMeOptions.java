/*
 * Holds two independent flags, one for turning on and one for turning off, both false until a
 * setter changes them; being Serializable, the whole object can be stored or passed between
 * components.
 */
package com.belvovio.digitaldnang.model;

import java.io.Serializable;

public class FindMeOptions implements Serializable{

    private boolean turnOnEnabled = false;
    private boolean turnOffEnabled = false;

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
}
