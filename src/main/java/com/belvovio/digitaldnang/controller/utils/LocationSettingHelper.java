package com.belvovio.digitaldnang.controller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.belvovio.digitaldnang.R;

/**
 * Checks that the location services are on (needed for BLE scans) and leads the user to turn them
 * on.
 */
public final class LocationSettingHelper {

    private LocationSettingHelper() {
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * Explains why location is needed and opens the location settings; the activity receives
     * requestCode in onActivityResult when the user comes back.
     */
    public static void showLocationSettingDialog(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_undetected_explanation)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
