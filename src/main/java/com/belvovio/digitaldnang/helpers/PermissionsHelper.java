/*
 * Static wrappers over ContextCompat and ActivityCompat for checking and requesting runtime
 * permissions, plus a shortcut to this app's system settings page. The answer to requestPermission
 * arrives in the activity's onRequestPermissionsResult under the given requestCode, not from these
 * methods.
 */
package com.belvovio.digitaldnang.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission helpers.
 */
public final class PermissionsHelper {

    private PermissionsHelper() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission is granted.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Stops at the first missing permission; an empty argument list returns true.
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Wraps the single permission in an array so both overloads go through one request call.
        requestPermission(activity, new String[]{permission}, requestCode);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Returns false both before the first request and after a denial with "don't ask again",
        // so this value alone cannot tell those cases apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens the system details page of this app, where permissions can be granted by hand.
     */
    public static void openSettingsApplication(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
