/*
 * Robolectric tests of SetRingtoneActivity, opened from a list row after AppTest's startLoaded
 * fills the shared MyApplications lists. openRow keeps both the ActivityController and its
 * activity, so lifecycle calls and view lookups act on the same screen, and assertShows checks
 * title, artist, icon, background, theme line and heart against one Ringtone. Playback runs on
 * ShadowMediaPlayer and advances only when the main looper is idled. The progress bar, however,
 * moves in real time, so tests poll it with sleeps, and the @After hook nulls the player once a
 * row was opened.
 */
package com.torsanor.countryringtones.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import data.RingtoneLoader;
import models.Ringtone;

/**
 * The detail screen, opened from a list row as the list opens it.
 */
public class SetRingtoneActivityTest extends AppTest {
    /**
     * Kept so tests can drive pause, resume, stop and destroy on the same activity that detail
     * points at.
     */
    private ActivityController<SetRingtoneActivity> controller;
    private SetRingtoneActivity detail;

    private void openRow(int position) {
        controller = open(position);
        detail = controller.get();
    }

    /**
     * JUnit makes a new instance per test, so detail is still null in any test that never called
     * openRow; hence the check.
     */
    @After
    public void stopProgressThread() {
        if (detail != null) {
            detail.player = null;
        }
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) detail.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertShows(Ringtone ringtone, int icon, int background, int line) {
        assertEquals(ringtone.getTitle(), text(R.id.titleText));
        assertEquals(ringtone.getArtist(), text(R.id.artistText));
        assertEquals(icon, image(R.id.iconView));
        assertEquals(background, shadowOf(detail.findViewById(R.id.mainContainer).getBackground()).getCreatedFromResId());
        // The theme line is a plain ColorDrawable, so it is compared by resolved colour value, not
        // by resource id as the other drawables are.
        assertEquals(ContextCompat.getColor(app, line), ((ColorDrawable) detail.findViewById(R.id.themeColor).getBackground()).getColor());
        assertEquals(ringtone.isFavorite(), detail.findViewById(R.id.likeIcon).isSelected());
    }

    /**
     * Themes follow the index in the shown list, cycling by four: index 1 and 5 dancing, 14 plant,
     * 15 beach, 0 the plain theme, as the expectations here and below show.
     */
    @Test
    public void showsTheChosenRingtoneOfItsListWithThemeAndHeart() throws Exception {
        startLoaded();
        List<Ringtone> ringtones = MyApplications.getInstance().ringtones;
        ringtones.get(5).setFavorite(true);
        openRow(5);
        assertShows(ringtones.get(5), R.drawable.ic_dancing, R.drawable.bg_gradient_dancing, R.color.line_bg_item1);

        ((EditText) activity.findViewById(R.id.searchField)).setText("e");
        // idle() lets the filter run before the row is opened; then row 6 must show the filtered
        // item 5, and it must still get the dancing theme of index 5.
        idle();
        openRow(6);
        assertShows(MyApplications.getInstance().filteredRingtones.get(5), R.drawable.ic_dancing, R.drawable.bg_gradient_dancing, R.color.line_bg_item1);
    }

    @Test
    public void playPausesAndResumesWithTheBarAndRewindsAtTheEnd() throws Exception {
        startLoaded();
        openRow(0);
        detail.findViewById(R.id.playButton).performClick();
        assertTrue(detail.player.isPlaying());
        assertEquals(R.drawable.pause_button, image(R.id.playButton));
        // Advancing the looper's clock by 1000 ms moves the shadow player halfway through its 2000
        // ms length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ProgressBar bar = detail.findViewById(R.id.progress_bar);
        // The bar is filled off the main looper, so this waits in real time, up to 50 × 100 ms = 5
        // s, for it to leave 0.
        for (int wait = 0; wait < 50 && bar.getProgress() == 0; wait++) {
            Thread.sleep(100);
        }
        assertEquals(2000, bar.getMax());
        // Only a lower bound of 800 is checked, leaving slack for when the bar last sampled the
        // 1000 ms position.
        assertTrue(bar.getProgress() >= 800);

        detail.findViewById(R.id.playButton).performClick();
        assertFalse(detail.player.isPlaying());
        assertEquals(R.drawable.play_circle, image(R.id.playButton));
        detail.findViewById(R.id.playButton).performClick();
        assertTrue(detail.player.isPlaying());
        assertEquals(R.drawable.pause_button, image(R.id.playButton));

        // 1000 + 1500 = 2500 ms passes the 2000 ms end, so completion must stop playback, rewind
        // to 0 and restore the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(detail.player.isPlaying());
        assertEquals(0, detail.player.getCurrentPosition());
        assertEquals(R.drawable.play_circle, image(R.id.playButton));
    }

    @Test
    public void nextAndPreviousWrapAroundPlayAndRefresh() throws Exception {
        startLoaded();
        List<Ringtone> ringtones = MyApplications.getInstance().ringtones;
        ringtones.get(0).setFavorite(true);
        // Row 16 shows index 15, the last ringtone, so next must wrap to 0 and, two previous
        // clicks later, back to 15. The favourite set on 0 checks that the heart refreshes on each
        // move.
        openRow(16);
        assertShows(ringtones.get(15), R.drawable.ic_beach, R.drawable.bg_gradient_beach, R.color.line_bg_item3);

        detail.findViewById(R.id.nextButton).performClick();
        assertShows(ringtones.get(0), R.drawable.ic_music_note_item, R.drawable.bg_gradient, R.color.line_bg_item);
        assertTrue(detail.player.isPlaying());
        assertEquals(R.drawable.pause_button, image(R.id.playButton));
        detail.findViewById(R.id.nextButton).performClick();
        assertShows(ringtones.get(1), R.drawable.ic_dancing, R.drawable.bg_gradient_dancing, R.color.line_bg_item1);

        detail.findViewById(R.id.previousButton).performClick();
        detail.findViewById(R.id.previousButton).performClick();
        assertShows(ringtones.get(15), R.drawable.ic_beach, R.drawable.bg_gradient_beach, R.color.line_bg_item3);
        assertTrue(detail.player.isPlaying());
        detail.findViewById(R.id.previousButton).performClick();
        assertShows(ringtones.get(14), R.drawable.ic_plant, R.drawable.bg_gradient_plant, R.color.line_bg_item2);
    }

    @Test
    public void heartTogglesTheFavouriteAndItSurvivesARestart() throws Exception {
        startLoaded();
        openRow(3);
        detail.findViewById(R.id.likeIcon).performClick();
        assertTrue(detail.findViewById(R.id.likeIcon).isSelected());
        assertTrue(MyApplications.getInstance().ringtones.get(3).isFavorite());
        // A fresh RingtoneLoader reading the app again must see the change, so the heart is
        // persisted and not only set in the shared list.
        assertTrue(new RingtoneLoader().load(app).get(3).isFavorite());

        detail.findViewById(R.id.likeIcon).performClick();
        assertFalse(detail.findViewById(R.id.likeIcon).isSelected());
        assertFalse(new RingtoneLoader().load(app).get(3).isFavorite());
    }

    @Test
    public void leavingRewindsAndPausesAndBackStopsAndCloses() throws Exception {
        startLoaded();
        openRow(1);
        detail.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pausing the activity halfway through must stop and rewind the player; idle() runs
        // whatever the pause left queued before the checks.
        controller.pause();
        idle();
        assertFalse(detail.player.isPlaying());
        assertEquals(0, detail.player.getCurrentPosition());
        assertEquals(R.drawable.play_circle, image(R.id.playButton));

        controller.resume();
        detail.findViewById(R.id.playButton).performClick();
        // Playback is restarted first, so the back button is shown to stop a playing player as
        // well as finish the activity.
        detail.findViewById(R.id.backButton).performClick();
        assertFalse(detail.player.isPlaying());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void replacedPlayersAreReleasedAndClosingReleasesTheLastAndEndsTheBar() throws Exception {
        startLoaded();
        openRow(0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered after the row opens, so only players created by the clicks below are
        // recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();
        detail.findViewById(R.id.playButton).performClick();
        detail.findViewById(R.id.playButton).performClick();
        detail.findViewById(R.id.nextButton).performClick();
        detail.findViewById(R.id.playButton).performClick();
        detail.findViewById(R.id.previousButton).performClick();
        // Every player but the newest must be released (END), so each play, next or previous that
        // replaces the player frees the old one.
        for (ShadowMediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        Set<Thread> progressThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The set difference leaves the threads started by those clicks; each must end within 2 s
        // of destroy.
        progressThreads.removeAll(earlierThreads);

        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        for (Thread thread : progressThreads) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void bannerLoadsIntoTheAdView() throws Exception {
        startLoaded();
        openRow(0);
        assertEquals("Ad: " + app.getString(R.string.banner_ad_unit_id), text(R.id.adView));
    }
}
