/*
 * Returns the app-specific external ringtones path as a string; callers build file paths under it,
 * such as the copy of a raw sound.
 */
package utils;

import android.content.Context;
import android.os.Environment;

public class StorageHelper {
    /**
     * The app's own ringtone folder on external storage. The system creates it if needed, and the
     * app can write it without a permission.
     */
    public static String getRingtoneDirectory(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
    }
}
