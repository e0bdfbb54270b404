/*
 * Rebuilds the favourites from MyApplications.ringtones on every load, keeping the bundled order,
 * and narrows them with a case-insensitive title match while a search is set. Each pass builds a
 * new list and a new adapter instead of changing the old ones.
 */
package com.torsanor.countryringtones.fragments;

import com.torsanor.countryringtones.MyApplications;

import java.util.ArrayList;

import models.Ringtone;

/**
 * The favourites screen: the ringtone list limited to the favourites, as
 * MyApplications.favoriteList, with RingtoneAdapter1 in its favourite mode, so unfavouriting a
 * row removes it.
 */
public class FavoriteFragment extends RingtoneFragment {

    @Override
    public void loadRingtones() {
        // A new list, so the earlier adapter keeps its own list and a reload never adds a
        // favourite twice.
        MyApplications.getInstance().favoriteList = new ArrayList<>();
        for (Ringtone ringtone : MyApplications.getInstance().ringtones) {
            if (ringtone.isFavorite()) {
                MyApplications.getInstance().favoriteList.add(ringtone);
            }
        }
        recyclerView.setAdapter(new RingtoneAdapter1(requireContext(), MyApplications.getInstance().favoriteList, true));
    }

    /**
     * Same match as for all ringtones, over the favourites, into alternateFavoriteList.
     */
    @Override
    public void filterRingtones(String query) {
        MyApplications.getInstance().alternateFavoriteList = new ArrayList<>();
        for (Ringtone ringtone : MyApplications.getInstance().favoriteList) {
            // An empty query matches every favourite, because every string contains the empty
            // string.
            if (ringtone.getTitle().toLowerCase().contains(query.toLowerCase())) {
                MyApplications.getInstance().alternateFavoriteList.add(ringtone);
            }
        }
        recyclerView.setAdapter(new RingtoneAdapter1(requireContext(), MyApplications.getInstance().alternateFavoriteList, true));
    }
}
