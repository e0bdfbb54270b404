/*
 * Registers itself as the application's host, puts a list fragment in the container, and passes
 * every edit of the search text to whichever RingtoneFragment is current, updating
 * alternateListMode along the way. The favourites button puts in a new fragment of the other kind
 * each time. The static preview player is released when a row opens the detail screen.
 */
package com.torsanor.countryringtones.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;
import com.torsanor.countryringtones.fragments.FavoriteFragment;
import com.torsanor.countryringtones.fragments.RingtoneFragment;

import utils.BaseActivity;

/**
 * The launcher screen: a search field over the ringtone list, and a button that switches between
 * all ringtones and the favourites.
 */
public class MainActivity extends BaseActivity implements MyApplications.Host {
    /**
     * The list's preview player, shared by its rows.
     */
    public static MediaPlayer mediaPlayer;
    private EditText searchField;
    private Button favoritesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplications.getInstance().host = this;
        searchField = findViewById(R.id.searchField);
        favoritesButton = findViewById(R.id.favoritesButton);
        // Runs before the text watcher is added, so the first fragment gets no filter call.
        showList(false);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text, even a single space, counts as a search.
                MyApplications.getInstance().alternateListMode = editable.length() > 0;
                MyApplications.getInstance().ringtoneFragment.filterRingtones(editable.toString());
            }
        });
        // FavoriteFragment extends RingtoneFragment, so only this instanceof test tells them
        // apart: from favourites it goes back to all, and from all to favourites.
        favoritesButton.setOnClickListener(v ->
                showList(!(MyApplications.getInstance().ringtoneFragment instanceof FavoriteFragment)));
    }

    /**
     * Clears the search, then shows the favourites or all ringtones.
     */
    private void showList(boolean favorites) {
        // The text is cleared while the old fragment is still current, so the watcher's empty
        // filter and the switch of alternateListMode to false reach that fragment and not the new
        // one. The length check skips the watcher call when the field is already empty.
        if (searchField.length() > 0) {
            searchField.setText("");
        }
        RingtoneFragment fragment = favorites ? new FavoriteFragment() : new RingtoneFragment();
        // commitNow attaches the new fragment at once, before the shared reference and the button
        // text change.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        // The old fragment's view goes after the new one's comes, and clears the reference then.
        MyApplications.getInstance().ringtoneFragment = fragment;
        favoritesButton.setText(favorites ? R.string.all_ringtones : R.string.favorites);
    }

    /**
     * Stops the list's preview, so that it does not play over the detail screen.
     */
    @Override
    public void onRingtoneOpened() {
        // A null field means nothing is previewing and keeps later code from touching a released
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
