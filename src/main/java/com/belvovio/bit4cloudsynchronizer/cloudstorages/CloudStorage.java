/*
 * Enumerates the selectable cloud storage backends plus a no-storage choice, mapping each to a
 * string resource id that getDescription resolves through a Context into a display label.
 */
package com.belvovio.bit4cloudsynchronizer.cloudstorages;

import android.content.Context;

import com.belvovio.bit4cloudsynchronizer.R;

public enum CloudStorage {
    GOOGLE_DRIVE,
    DROPBOX,
    DRIVE_KIT,
    NO_STORAGE;

    public Integer getId() {
        switch (this) {
            case GOOGLE_DRIVE:
                return R.string.google_drive_label;
            case DROPBOX:
                return R.string.dropbox_label;
            case DRIVE_KIT:
                return R.string.drive_kit_label;
            // Only NO_STORAGE reaches this branch, since every other constant has its own case.
            default:
                return R.string.no_cloud_storage;
        }
    }

    public String getDescription(Context context) {
        return context.getString(getId());
    }
}
