package com.belvovio.digitaldnang.model;

import java.io.Serializable;

/**
 * Where the key was last seen: phone coordinates and the time (epoch ms) they were taken. Stored
 * in preferences with Java serialization, so the fields and serialVersionUID must stay.
 */
public class DeviceLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final long date;

    public DeviceLocation(double latitude, double longitude, long date) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getDate() {
        return date;
    }
}
