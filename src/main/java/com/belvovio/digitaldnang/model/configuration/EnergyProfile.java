/*
 * Abstract base for energy profiles, each giving a display name and minute count.
 */
package com.belvovio.digitaldnang.model.configuration;

import java.io.Serializable;

public abstract class EnergyProfile implements Serializable {

    public abstract String getProfileName();

    public abstract int getMinutes();
}
