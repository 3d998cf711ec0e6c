/*
 * Requests storage read permission under its own request code and, once the system reports it
 * granted, opens MainActivity's file chooser; MainActivity forwards its permission results to
 * onRequestPermissionsResult.
 */
package cn.weldaren.shop;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/** Asks for the storage read permission that the image chooser needs, and opens it once granted. */
public class PermissionHelper {
    // request 0 is the push SDK's
    static final int READ_STORAGE_REQUEST = 1;

    public static void requestReadStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST);
    }

    public static void onRequestPermissionsResult(MainActivity activity, int requestCode,
                                                  int[] grantResults) {
        // Only the first result is read because only one permission is asked for; an empty array,
        // as on a cancelled request, or another code such as 0 does nothing.
        if (requestCode == READ_STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.openFileChooser();
        }
    }
}
