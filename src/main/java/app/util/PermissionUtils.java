/*
 * Returns fresh arrays of camera/storage/audio permissions and of location permissions, checks
 * whether one permission is granted, and requests a set of permissions with a fixed request code.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * A new array on each call, so callers may change it freely.
     */
    public static String[] cameraPermissions() {
        return new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO };
    }

    public static String[] locationPermissions() {
        return new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION };
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Every request uses code 100, so a result handler cannot tell the camera set from the
        // location set by code alone.
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }

}
