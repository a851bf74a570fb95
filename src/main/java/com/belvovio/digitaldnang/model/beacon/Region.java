package com.belvovio.digitaldnang.model.beacon;

/**
 * A set of iBeacons to watch: a proximity UUID and optionally a major and a minor. A null field
 * matches any value.
 */
public class Region {

    protected Integer major;
    protected Integer minor;
    protected String proximityUuid;
    protected String uniqueId;

    protected Region() {
    }

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * For ids held as primitives (the stored major/minor are shorts).
     */
    public Region(String uniqueId, String proximityUuid, int major, int minor) {
        this(uniqueId, proximityUuid, Integer.valueOf(major), Integer.valueOf(minor));
    }

    public Region(Region other) {
        this(other.uniqueId, other.proximityUuid, other.major, other.minor);
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * The UUID compares without case; major and minor compare as unsigned 16-bit values, so an id
     * stored as a negative short still matches.
     */
    public boolean matchesIBeacon(IBeacon iBeacon) {
        if (iBeacon == null) {
            return false;
        }
        if (proximityUuid != null && !proximityUuid.equalsIgnoreCase(iBeacon.getProximityUuid())) {
            return false;
        }
        if (major != null && (major & 0xFFFF) != iBeacon.getMajor()) {
            return false;
        }
        return minor == null || (minor & 0xFFFF) == iBeacon.getMinor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        Region r = (Region) o;
        return java.util.Objects.equals(uniqueId, r.uniqueId)
                && (proximityUuid == null ? r.proximityUuid == null : proximityUuid.equalsIgnoreCase(r.proximityUuid))
                && java.util.Objects.equals(major, r.major)
                && java.util.Objects.equals(minor, r.minor);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(uniqueId,
                proximityUuid == null ? null : proximityUuid.toUpperCase(java.util.Locale.ROOT), major, minor);
    }

    @Override
    public String toString() {
        return "proximityUuid: " + proximityUuid + " major: " + major + " minor: " + minor;
    }
}
