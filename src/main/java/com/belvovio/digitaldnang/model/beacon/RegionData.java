package com.belvovio.digitaldnang.model.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of Region. The field order written in writeToParcel must match the order read
 * back in the private Parcel constructor.
 */
public class RegionData extends Region implements Parcelable {

    public static final Parcelable.Creator<RegionData> CREATOR = new Parcelable.Creator<RegionData>() {
        public RegionData createFromParcel(Parcel in) {
            return new RegionData(in);
        }

        public RegionData[] newArray(int size) {
            return new RegionData[size];
        }
    };

    public RegionData(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        super(uniqueId, proximityUuid, major, minor);
    }

    public RegionData(Region region) {
        super(region);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        out.writeInt(major == null ? -1 : major);
        // A null major or minor is written as -1, so -1 is reserved to mean "not set".
        out.writeInt(minor == null ? -1 : minor);
        out.writeString(proximityUuid);
        out.writeString(uniqueId);
    }

    @Override
    public int describeContents() {
        // Useful for objects with multiple parts. We don't.
        return 0;
    }

    /**
     * Reads in the same order as writeToParcel. A -1 read back becomes null, so a stored -1 cannot
     * round-trip as a number.
     */
    private RegionData(Parcel in) {
        major = in.readInt();
        if (major == -1) major = null;
        minor = in.readInt();
        if (minor == -1) minor = null;
        proximityUuid = in.readString();
        uniqueId = in.readString();
    }
}
