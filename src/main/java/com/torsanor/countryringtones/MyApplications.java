/*
 * Keeps one process-wide instance, set in onCreate, through which the screens share the Ringtone
 * lists, the current list fragment, the listening host and the ad helpers. The list fields are
 * public and owned by whichever screen fills them. FavoriteFragment puts new lists into
 * favoriteList and alternateFavoriteList on every load or filter, so a kept reference to either
 * one soon points at an old list.
 */
package com.torsanor.countryringtones;

import android.app.Application;

import com.torsanor.countryringtones.fragments.RingtoneFragment;

import java.util.ArrayList;

import ads.AdManager;
import ads.AdSettings;
import models.Ringtone;

/**
 * The app's shared state: the ringtone lists that the list screens fill and the detail screen
 * walks, the list fragment on screen, the host that hears of opened ringtones, and the ads.
 */
public class MyApplications extends Application {
    /**
     * Null until the system calls onCreate; getInstance returns it unchanged.
     */
    private static MyApplications instance;
    public ArrayList<Ringtone> ringtones = new ArrayList<>();
    public ArrayList<Ringtone> filteredRingtones = new ArrayList<>();
    public ArrayList<Ringtone> favoriteList = new ArrayList<>();
    public ArrayList<Ringtone> alternateFavoriteList = new ArrayList<>();
    /**
     * True while a search text is set, so the detail screen walks the filtered list.
     */
    public boolean alternateListMode;
    public RingtoneFragment ringtoneFragment;
    public Host host;
    public AdSettings adSettings;
    public AdManager adManager;

    /**
     * The screen that shows the list, told when a row opens the detail screen.
     */
    public interface Host {
        void onRingtoneOpened();
    }

    public static MyApplications getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adSettings = new AdSettings(this);
        adManager = new AdManager();
    }
}
