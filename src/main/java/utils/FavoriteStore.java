/*
 * Reads and writes one boolean per file name in a private preferences file. A name that was never
 * saved reads as false.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Favorite flags kept in shared preferences, keyed by the ringtone's file name, so they survive a
 * restart.
 */
public class FavoriteStore {
    private final SharedPreferences preferences;

    public FavoriteStore(Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public void saveFavorite(String fileName, boolean favorite) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // isFavorite call right after sees it.
        preferences.edit().putBoolean(fileName, favorite).apply();
    }

    public boolean isFavorite(String fileName) {
        return preferences.getBoolean(fileName, false);
    }
}
