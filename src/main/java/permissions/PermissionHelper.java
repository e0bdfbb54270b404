/*
 * Checks and requests permissions under one request code for a single SetRingtoneActivity, which
 * must pass its permission results here.
 */
package permissions;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torsanor.countryringtones.activities.SetRingtoneActivity;

/**
 * Asks for runtime permissions for SetRingtoneActivity. When every permission asked for is
 * granted, the activity's pending action goes on; a refusal leaves it pending.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 7;
    private final SetRingtoneActivity activity;

    public PermissionHelper(SetRingtoneActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true for an empty array, and stops at the first permission not granted.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions) {
        // The answer comes later, through the activity's onRequestPermissionsResult, not as a
        // return value.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and so is the empty result an interrupted
        // request gives.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        // A single denial among several is enough to drop the whole result.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        activity.retryWriteSettings();
    }
}
