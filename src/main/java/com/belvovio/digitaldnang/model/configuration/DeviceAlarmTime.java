/*
 * Holds an hour and minute that are range-checked on construction, with no setters afterwards, and
 * compares, equates and hashes them by the total minute count hour*60+minute. Hours 0 to 24 and
 * minutes 0 to 59 are accepted, and anything else throws IllegalArgumentException.
 */
package com.belvovio.digitaldnang.model.configuration;

import java.io.Serializable;
import java.util.Locale;

public class DeviceAlarmTime implements Serializable, Comparable {

    private Integer hour;
    private Integer minute;

    public DeviceAlarmTime(Integer hour, Integer minute) throws IllegalArgumentException {
        // A null hour or minute fails here with NullPointerException from unboxing, before any
        // range check.
        if (hour < 0 || hour > 24 || minute < 0 || minute > 59)
            throw new IllegalArgumentException();

        this.hour = hour;
        this.minute = minute;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getMinute() {
        return minute;
    }

    private Integer toMinute() {
        return hour * 60 + minute;
    }

    @Override
    public String toString() {
        // Both parts are zero-padded, e.g. 7 and 5 give 07:05.
        return String.format(Locale.getDefault(), "%02d:%02d", getHour(), getMinute());
    }

    @Override
    public int compareTo(Object object) {
        if (object instanceof DeviceAlarmTime) {
            DeviceAlarmTime deviceAlarmTime = (DeviceAlarmTime) object;
            return this.toMinute().compareTo(deviceAlarmTime.toMinute());
        }
        // Any other object, including null, sorts as greater than this one.
        return -1;
    }

    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof DeviceAlarmTime) {
            DeviceAlarmTime deviceAlarmTime = (DeviceAlarmTime) object;
            sameSame = this.toMinute().equals(deviceAlarmTime.toMinute());
        }

        return sameSame;
    }

    public int hashCode() {
        return this.toMinute().hashCode();
    }
}
