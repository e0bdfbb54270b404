/*
 * Holds a bundled sound's fixed details, plus two mutable flags that the list screens change as
 * the user favourites or plays it.
 */
package models;

/**
 * One bundled ringtone. The favorite flag is also kept in FavoriteStore under the file name; the
 * playing flag lives only in memory, for the list's play and pause icons.
 */
public class Ringtone {
    private final String title;
    private final String artist;
    /**
     * The resource entry name plus .ogg. FavoriteStore keys on it, and the copy in the ringtone
     * folder takes this name.
     */
    private final String fileName;
    private final int rawResId;
    private final int seconds;
    private boolean favorite;
    private boolean playing;

    public Ringtone(String title, String artist, String fileName, int rawResId, int seconds) {
        this.title = title;
        this.artist = artist;
        this.fileName = fileName;
        this.rawResId = rawResId;
        this.seconds = seconds;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRawResId() {
        return rawResId;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Changes memory only; the caller keeps the stored flag in step through
     * FavoriteStore.saveFavorite.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
