/*
 * Walks four parallel resource arrays by index and builds one Ringtone per title, with its
 * favourite flag read from FavoriteStore. It returns a new list on every call.
 */
package data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.torsanor.countryringtones.R;

import java.util.ArrayList;

import models.Ringtone;
import utils.FavoriteStore;

/**
 * Reads the bundled ringtones from res/values/ringtones.xml, with each one's stored favorite flag.
 * The file name is the raw resource's name with its .ogg ending.
 */
public class RingtoneLoader {
    public ArrayList<Ringtone> load(Context context) {
        Resources resources = context.getResources();
        TypedArray sounds = resources.obtainTypedArray(R.array.ringtone_sounds);
        String[] titles = resources.getStringArray(R.array.ringtone_titles);
        String[] artists = resources.getStringArray(R.array.ringtone_artists);
        int[] seconds = resources.getIntArray(R.array.ringtone_seconds);
        FavoriteStore favoriteStore = new FavoriteStore(context);
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        // The titles array sets the count, so the sounds, artists and seconds arrays must be at
        // least as long and in the same order. A shorter sounds array gives resource id 0, and the
        // name lookup for that id throws.
        for (int i = 0; i < titles.length; i++) {
            int rawResId = sounds.getResourceId(i, 0);
            Ringtone ringtone = new Ringtone(titles[i], artists[i],
                    resources.getResourceEntryName(rawResId) + ".ogg", rawResId, seconds[i]);
            ringtone.setFavorite(favoriteStore.isFavorite(ringtone.getFileName()));
            ringtones.add(ringtone);
        }
        // Hands the TypedArray back to its pool; it must not be read after this.
        sounds.recycle();
        return ringtones;
    }
}
