/*
 * Drives MainActivity through the AppTest helpers and checks the screen against what
 * RingtoneLoader reads from the resources and FavoriteStore. The expected titles, orders and flags
 * therefore come from the same bundled data the app uses. Favourites are stored before start so
 * that the first load reads them.
 */
package com.torsanor.countryringtones.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;
import com.torsanor.countryringtones.fragments.FavoriteFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import data.RingtoneLoader;
import models.Ringtone;
import utils.FavoriteStore;

/**
 * The launcher screen: the ringtone list, its search, its ad rows and the favourites screen.
 */
public class MainActivityTest extends AppTest {

    /**
     * Before runAll only the spinner shows. After it, each row that is not an ad must hold the
     * next bundled title and its seconds value in order, and the number of such rows must equal
     * the length of the titles array.
     */
    @Test
    public void startShowsSpinnerThenEveryBundledRingtone() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        loader.runAll();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        String[] titles = app.getResources().getStringArray(R.array.ringtone_titles);
        int[] seconds = app.getResources().getIntArray(R.array.ringtone_seconds);
        // At least 16 titles make the list long enough to reach the ad row at position 15.
        assertTrue(titles.length >= 16);
        int shown = 0;
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(i);
            // Ad rows do not advance shown, so titles[shown] stays in line with list order.
            if (row instanceof AdView) {
                continue;
            }
            String secondsShown = ((TextView) row.findViewById(R.id.tv_seconds)).getText().toString();
            System.out.println("Row " + i + ": " + title(i) + ", " + secondsShown + " s");
            assertEquals(titles[shown], title(i));
            assertEquals(String.valueOf(seconds[shown]), secondsShown);
            shown++;
        }
        assertEquals(titles.length, shown);
    }

    /**
     * The artwork and bar backgrounds repeat every four adapter positions, so position 5 uses the
     * second of each. Only the favourited ringtone at 5 shows a selected heart.
     */
    @Test
    public void rowsCycleArtworkAndBarByPositionAndShowTheHeart() throws Exception {
        // Stored before start, so the loader reads ringtone 5 as a favourite.
        new FavoriteStore(app).saveFavorite(new RingtoneLoader().load(app).get(5).getFileName(), true);
        startLoaded();
        int[] artwork = {R.drawable.abs1, R.drawable.abs2, R.drawable.abs3, R.drawable.abs4};
        int[] bars = {R.drawable.progress_bg1, R.drawable.progress_bg2, R.drawable.progress_bg3, R.drawable.progress_bg4};
        for (int position : new int[]{0, 1, 2, 3, 5}) {
            View row = row(position);
            assertEquals(artwork[position % 4], shadowOf(((ImageView) row.findViewById(R.id.ivAbstract)).getDrawable()).getCreatedFromResId());
            assertEquals(bars[position % 4], shadowOf(row.findViewById(R.id.rel_progress).getBackground()).getCreatedFromResId());
            assertEquals(position == 5, row.findViewById(R.id.sbFavorite).isSelected());
        }
    }

    /**
     * Only one preview plays at a time, and its bar advances. Starting another resets the first
     * row, pausing keeps the player, and a finished preview releases it.
     */
    @Test
    public void previewPlaysOneRowAtATimeAndTheBarFollows() throws Exception {
        startLoaded();
        click(0, R.id.ivPlay);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivPause).getVisibility());
        // Half of the 2 s sound has played, so the bar must read at least 800.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((ProgressBar) row(0).findViewById(R.id.progressBar)).getProgress() >= 800);

        // Starting row 1 turns row 0 back to its play icon and empties its bar.
        click(1, R.id.ivPlay);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivPause).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivPause).getVisibility());
        assertEquals(0, ((ProgressBar) row(0).findViewById(R.id.progressBar)).getProgress());

        click(1, R.id.ivPause);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivPlay).getVisibility());

        click(2, R.id.ivPlay);
        // Past the 2 s length, so the completion has run: the static player is null and the bar is
        // back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(MainActivity.mediaPlayer);
        assertEquals(0, ((ProgressBar) row(2).findViewById(R.id.progressBar)).getProgress());
    }

    /**
     * One heart tap changes three things at once: the row, the shared Ringtone, and the stored
     * flag read by a fresh load. A second tap undoes all three.
     */
    @Test
    public void favouriteTogglesTheRowTheRingtoneAndTheStoredFlag() throws Exception {
        startLoaded();
        click(2, R.id.sbFavorite);
        assertTrue(row(2).findViewById(R.id.sbFavorite).isSelected());
        assertTrue(MyApplications.getInstance().ringtones.get(2).isFavorite());
        assertTrue(new RingtoneLoader().load(app).get(2).isFavorite());

        click(2, R.id.sbFavorite);
        assertFalse(row(2).findViewById(R.id.sbFavorite).isSelected());
        assertFalse(MyApplications.getInstance().ringtones.get(2).isFavorite());
        assertFalse(new RingtoneLoader().load(app).get(2).isFavorite());
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndEmptyShowsAll() throws Exception {
        startLoaded();
        EditText search = activity.findViewById(R.id.searchField);
        // Mixed case on purpose, because the match lower-cases both sides.
        search.setText("rOaD");
        idle();
        assertTrue(MyApplications.getInstance().alternateListMode);
        List<String> expected = new ArrayList<>();
        for (Ringtone ringtone : MyApplications.getInstance().ringtones) {
            if (ringtone.getTitle().toLowerCase().contains("road")) {
                expected.add(ringtone.getTitle());
            }
        }
        // At least one bundled title must contain road, or the test would check nothing.
        assertFalse(expected.isEmpty());
        assertEquals(expected, titlesOf(MyApplications.getInstance().filteredRingtones));
        // filteredRingtones and the shown rows must both match, in bundled order.
        assertEquals(expected, shownTitles());

        // Emptying the field leaves search mode and shows every ringtone again.
        search.setText("");
        idle();
        assertFalse(MyApplications.getInstance().alternateListMode);
        assertEquals(titlesOf(MyApplications.getInstance().ringtones), shownTitles());
    }

    /**
     * A row tap opens the detail screen with the list position and isFromFavorite false, and
     * releases a running preview. Tapping the bar opens it too.
     */
    @Test
    public void rowTapOpensTheDetailScreenAndStopsThePreview() throws Exception {
        startLoaded();
        click(0, R.id.ivPlay);
        click(3, R.id.relativeLayout);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetRingtoneActivity.class.getName(), opened.getComponent().getClassName());
        // Position 3 is both the adapter position and the list position, because no ad sits above
        // it.
        assertEquals(3, opened.getIntExtra("position", -1));
        assertFalse(opened.getBooleanExtra("isFromFavorite", true));
        assertNull(MainActivity.mediaPlayer);

        click(4, R.id.progressBar);
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
    }

    /**
     * The positions sent to the detail screen are list positions: row 16 shows ringtone 15 because
     * the ad at 15 shifts it down.
     */
    @Test
    public void adRowsEvery15RowsAndEvery4WhenFilteredKeepRowPositions() throws Exception {
        startLoaded();
        String unit = app.getString(R.string.banner_ad_unit_id);
        assertTrue(row(15) instanceof AdView);
        assertEquals("Ad: " + unit, ((AdView) row(15)).getText().toString());
        List<Ringtone> ringtones = MyApplications.getInstance().ringtones;
        assertEquals(ringtones.get(14).getTitle(), title(14));
        assertEquals(ringtones.get(15).getTitle(), title(16));
        click(16, R.id.relativeLayout);
        assertEquals(15, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));

        ((EditText) activity.findViewById(R.id.searchField)).setText("e");
        idle();
        // Once filtered, the list puts an ad every 4 rows, so row 4 is an ad and row 5 shows
        // filtered item 4, which needs more than four matches.
        List<Ringtone> filtered = MyApplications.getInstance().filteredRingtones;
        assertTrue(filtered.size() > 4);
        assertTrue(row(4) instanceof AdView);
        assertEquals(filtered.get(4).getTitle(), title(5));
        click(5, R.id.relativeLayout);
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
    }

    /** Stores these bundled ringtones as favourites, starts the app and switches to the favourites. */
    private List<Ringtone> showFavourites(int... positions) throws Exception {
        // Loaded here only for the file names; the returned list has the same order as the app's,
        // so tests can name ringtones by bundled index.
        List<Ringtone> bundled = new RingtoneLoader().load(app);
        for (int position : positions) {
            new FavoriteStore(app).saveFavorite(bundled.get(position).getFileName(), true);
        }
        startLoaded();
        activity.findViewById(R.id.favoritesButton).performClick();
        idle();
        return bundled;
    }

    /**
     * Favourites appear in bundled order, 1 before 6, with the spinner gone, and a search narrows
     * them to 6 alone.
     */
    @Test
    public void favouritesScreenListsOnlyTheFavouritesAndSearchFiltersThem() throws Exception {
        List<Ringtone> bundled = showFavourites(1, 6);
        assertTrue(MyApplications.getInstance().ringtoneFragment instanceof FavoriteFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        List<String> favourites = List.of(bundled.get(1).getTitle(), bundled.get(6).getTitle());
        assertEquals(favourites, titlesOf(MyApplications.getInstance().favoriteList));
        assertEquals(favourites, shownTitles());

        ((EditText) activity.findViewById(R.id.searchField)).setText(bundled.get(6).getTitle().toUpperCase());
        idle();
        // Typed in upper case, the full title of 6 must match only 6, so the title of 1 must not
        // contain it.
        assertEquals(List.of(bundled.get(6).getTitle()), titlesOf(MyApplications.getInstance().alternateFavoriteList));
        assertEquals(List.of(bundled.get(6).getTitle()), shownTitles());
    }

    /**
     * Unfavouriting the first row, ringtone 1, removes it from the screen and from storage; the
     * remaining row then opens with position 0.
     */
    @Test
    public void unfavouritingAFavouritesRowRemovesIt() throws Exception {
        List<Ringtone> bundled = showFavourites(1, 6);
        click(0, R.id.sbFavorite);
        assertEquals(List.of(bundled.get(6).getTitle()), shownTitles());
        assertFalse(new RingtoneLoader().load(app).get(1).isFavorite());
        click(0, R.id.relativeLayout);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
    }

    /**
     * Opening favourite 1, ringtone 9, passes isFromFavorite. The next button then moves to
     * ringtone 2, the only other favourite, so the detail screen walks the favourites from the
     * last one back to the first.
     */
    @Test
    public void favouriteRowOpensTheDetailScreenOnTheFavourites() throws Exception {
        List<Ringtone> bundled = showFavourites(2, 9);
        SetRingtoneActivity detail = open(1).get();
        assertTrue(detail.getIntent().getBooleanExtra("isFromFavorite", false));
        TextView titleText = detail.findViewById(R.id.titleText);
        assertEquals(bundled.get(9).getTitle(), titleText.getText().toString());
        detail.findViewById(R.id.nextButton).performClick();
        assertEquals(bundled.get(2).getTitle(), titleText.getText().toString());
        detail.player = null;

        ((EditText) activity.findViewById(R.id.searchField)).setText(bundled.get(9).getTitle());
        // With a search set, favourite position 0 means the first filtered favourite, here
        // ringtone 9.
        idle();
        detail = open(0).get();
        assertEquals(bundled.get(9).getTitle(), ((TextView) detail.findViewById(R.id.titleText)).getText().toString());
        detail.player = null;
    }

    /**
     * After ringtone 1 is unfavourited on the favourites screen, going back reloads the full list,
     * which needs its own loader run. The hearts show that change: 1 is cleared and 6 is still
     * set.
     */
    @Test
    public void switchingBackShowsAllRingtonesWithTheHeartsInStep() throws Exception {
        showFavourites(1, 6);
        click(0, R.id.sbFavorite);
        activity.findViewById(R.id.favoritesButton).performClick();
        loader.runAll();
        idle();
        assertFalse(MyApplications.getInstance().ringtoneFragment instanceof FavoriteFragment);
        // The shared reference must be the fragment that is actually in the container.
        assertSame(MyApplications.getInstance().ringtoneFragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertEquals(titlesOf(MyApplications.getInstance().ringtones), shownTitles());
        assertFalse(row(1).findViewById(R.id.sbFavorite).isSelected());
        assertTrue(row(6).findViewById(R.id.sbFavorite).isSelected());
    }

    /**
     * Switching to favourites and back before the first load has run must still end on the full
     * bundled list, with each title exactly once.
     */
    @Test
    public void switchingWhileTheListLoadsCancelsThatLoad() throws Exception {
        start();
        activity.findViewById(R.id.favoritesButton).performClick();
        loader.runAll();
        idle();
        activity.findViewById(R.id.favoritesButton).performClick();
        loader.runAll();
        idle();
        assertEquals(titlesOf(new RingtoneLoader().load(app)), shownTitles());
    }
}
