/*
 * Provides the base for the activity tests. Each test starts the app, runs the queued loader work
 * when it chooses, and reads rows through helpers. Those helpers scroll and idle the main looper
 * first, because a row exists only once it is laid out. Ad rows are told apart by being AdView
 * instances.
 */
package com.torsanor.countryringtones.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.torsanor.countryringtones.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import models.Ringtone;

/**
 * Starts the app as a phone does, from the manifest's launcher entry, and reaches into its list.
 * The loader's background work runs when a test says so; every sound lasts 2 s.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final PausedExecutorService loader = new PausedExecutorService();
    Context app;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sends AsyncTask work to loader, so the list stays in its loading state until runAll.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        // Every media source reports 2000 ms and no preparation delay, so a preview ends after 2 s
        // of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // Drops any loader work that a test never ran.
        loader.shutdownNow();
        // The static player would otherwise still be set in the next test.
        MainActivity.mediaPlayer = null;
    }

    /** Starts the launcher activity that the package manager names for this package. */
    void start() throws ClassNotFoundException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; the cast fails
        // unless the manifest's launcher is MainActivity.
        activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    void startLoaded() throws ClassNotFoundException {
        start();
        // Runs the load, then idles so the results posted back to the main thread reach the list.
        loader.runAll();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.rv_ringtones);
    }

    /** The row at an adapter position, scrolled into view. */
    View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so scrolling
        // and idling come first.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tvRingtoneName)).getText().toString();
    }

    List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        // Counts every adapter row, ads included, but keeps titles only from rows that are not
        // ads.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            if (!(row(i) instanceof AdView)) {
                titles.add(title(i));
            }
        }
        return titles;
    }

    void click(int position, int viewId) {
        row(position).findViewById(viewId).performClick();
        // Idles so that work posted by the click has run before the test checks anything.
        idle();
    }

    List<String> titlesOf(List<Ringtone> ringtones) {
        List<String> titles = new ArrayList<>();
        for (Ringtone ringtone : ringtones) {
            titles.add(ringtone.getTitle());
        }
        return titles;
    }

    /** Taps the list row and starts the detail screen with the intent that the row sent. */
    ActivityController<SetRingtoneActivity> open(int position) {
        click(position, R.id.relativeLayout);
        // The row starts the detail screen for a result, so the intent comes from that queue;
        // setup then takes the new activity to resumed.
        return Robolectric.buildActivity(SetRingtoneActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
    }
}
