/*
 * Groups a device's settings in one Serializable object: battery level, audio options, energy
 * profile and alarm list. A new instance starts with battery level 0, all audio options off, the
 * frequent energy profile (0 minutes) and an empty alarm list.
 */
package com.belvovio.digitaldnang.model.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceConfiguration implements Serializable {

    private int batteryLevel;
    private AudioOptions audioOptions;
    private EnergyProfile energyProfile;
    private List<DeviceAlarm> deviceAlarms;

    public DeviceConfiguration() {
        audioOptions = new AudioOptions();
        energyProfile = new FrequentEnergyProfile();
        deviceAlarms = new ArrayList<>();
    }

    public List<DeviceAlarm> getDeviceAlarms() {
        // Returns the held list itself, so changes made through it show up in this configuration.
        return deviceAlarms;
    }

    public void setDeviceAlarms(List<DeviceAlarm> deviceAlarms) {
        this.deviceAlarms = deviceAlarms;
    }

    public void addAlarm(DeviceAlarm deviceAlarm) {
        // Null alarms are skipped, and duplicates are not checked.
        if (deviceAlarm != null)
            deviceAlarms.add(deviceAlarm);
    }

    public void removeAlarm(final DeviceAlarm deviceAlarm) {
        // Matches by DeviceAlarm.equals, so it removes the first alarm with the same times and
        // days, not only the same instance.
        deviceAlarms.remove(deviceAlarm);
    }

    public EnergyProfile getEnergyProfile() {
        return energyProfile;
    }

    public void setEnergyProfile(EnergyProfile energyProfile) {
        this.energyProfile = energyProfile;
    }

    public AudioOptions getAudioOptions() {
        return audioOptions;
    }

    public void setAudioOptions(AudioOptions audioOptions) {
        this.audioOptions = audioOptions;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
