/*
 * Plays ringtones bundled as raw resources from one of the app-wide lists, with previous/next
 * navigation, a favorite toggle and a bottom sheet that applies the current sound as the default
 * ringtone, alarm or notification sound, or as one contact's ringtone. The list is picked in
 * onCreate from intent extras; position indexes it, and currentItem is kept equal to
 * playlist.get(position). Applying a sound goes through applyWithPermission, which stores
 * pendingAction, checks storage permission on older releases and the write-settings grant, and
 * then runPermissionAction dispatches on the code; after the system settings screen,
 * onWriteSettingsResult re-enters the same dispatch. Each set path copies the raw resource into
 * the ringtone directory, registers the copy with MediaStore and sets the system default. A
 * background thread reads the player field to advance the progress bar, and setting that field to
 * null ends its loop.
 */
package com.torsanor.countryringtones.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import models.Ringtone;
import permissions.PermissionHelper;
import utils.BaseActivity;
import utils.FavoriteStore;
import utils.StorageHelper;

import uk.bandev.xplosion.XplosionView;

public class SetRingtoneActivity extends BaseActivity implements MediaPlayer.OnCompletionListener{
    /**
     * The one shared player; null means none exists yet. The play button, navigation, completion,
     * pause and back handlers all act on this field, and the progress thread keeps looping while
     * it is non-null.
     */
    MediaPlayer player;
    AdView adView;
    ImageView previousButton, playButton, notificationIcon, alarmIcon, nextButton;
    ProgressBar progressBar;
    TextView titleText;
    ImageView backButton;
    ImageView iconView;
    RelativeLayout backgroundLayout;
    LinearLayout colorLayout;
    XplosionView favoriteButton;
    private FavoriteStore favoriteStore;
    /**
     * Kept equal to playlist.get(position) by onCreate, playNext and playPrevious; every set
     * action and the favorite toggle read it, so it must be updated whenever position changes.
     */
    private Ringtone currentItem;
    /**
     * Resolved once in onCreate and used as the copy target by the ringtone, alarm and
     * notification paths.
     */
    private String ringtoneDir;
    /**
     * Index into playlist; besides picking the item it also picks the screen theme through
     * position % 4.
     */
    int position;
    TextView artistText;
    boolean contactPending = false;
    private PermissionHelper permissionHelper;
    boolean permissionRequested = false;
    /**
     * After onCreate this holds the same list object the application stores, not a copy, so
     * favorite changes made through its items are seen by the other screens.
     */
    private ArrayList<Ringtone> playlist = new ArrayList<>();
    /**
     * Only filled on API 30 and below, where write access to external storage is checked before
     * the write-settings grant.
     */
    public String [] storagePermissions;
    /**
     * Action code: 0 ringtone, 1 alarm, 2 contact, 3 notification. It is stored before any
     * permission prompt so the same action can be run again after the system settings screen
     * returns.
     */
    int pendingAction = 0;
    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * activity is started; the picked contact arrives in onContactPicked.
     */
    private ActivityResultLauncher<Intent> contactLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onContactPicked);
    /**
     * Launches the system write-settings screen; on return onWriteSettingsResult checks the grant
     * again.
     */
    private ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onWriteSettingsResult);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_set_view);
        // Persists favorite flags keyed by file name; used by the favorite toggle below.
        favoriteStore = new FavoriteStore(this);
        iconView = findViewById(R.id.iconView);
        backgroundLayout = findViewById(R.id.mainContainer);
        colorLayout = findViewById(R.id.themeColor);
        favoriteButton = findViewById(R.id.likeIcon);
        artistText = findViewById(R.id.artistText);
        // All view lookups must finish before the listeners and the theme and favorite updates
        // below use them.
        bindViews();
        permissionHelper = new PermissionHelper(this);
        // The banner is loaded only when ads are enabled and the ad manager exists; otherwise
        // adView stays null.
        if(MyApplications.getInstance().adSettings.isAdsEnabled() && MyApplications.getInstance().adManager != null){
            adView = findViewById(R.id.adView);
            MyApplications.getInstance().adManager.loadBanner(this, adView);
        }
        ringtoneDir = StorageHelper.getRingtoneDirectory(this);
        // The intent must carry extras, since bundle is used without a null check; a missing
        // "position" reads as 0 and a missing "isFromFavorite" reads as false.
        Bundle bundle =getIntent().getExtras();
        position = bundle.getInt("position");
        boolean isFav = bundle.getBoolean("isFromFavorite");
        // Two flags choose among four lists. Example: isFromFavorite true with alternateListMode
        // false gives favoriteList; both false gives ringtones.
        if(isFav){
            if (MyApplications.getInstance().alternateListMode)
                playlist = MyApplications.getInstance().alternateFavoriteList;
            else
                playlist = MyApplications.getInstance().favoriteList;
        }
        else{

            if (MyApplications.getInstance().alternateListMode)
                playlist = MyApplications.getInstance().filteredRingtones;
            else
                playlist = MyApplications.getInstance().ringtones;
        }
        // position must be a valid index of the chosen list, or get throws and the screen fails to
        // open.
        currentItem = playlist.get(position);

        titleText.setText(playlist.get(position).getTitle());
        artistText.setText(playlist.get(position).getArtist());
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.red_progress));
        // The button has three states: no player yet creates one and starts it, playing pauses it,
        // and paused resumes it. Only the pause branch returns early, so it keeps the play icon
        // while the other two fall through to the pause icon.
        playButton.setOnClickListener(v -> {

            if (player == null) {
                player = MediaPlayer.create(this, currentItem.getRawResId());
                player.start();
                playRaw(getApplicationContext(), currentItem.getRawResId(), progressBar);
            }
            else  if (player.isPlaying()) {
                playButton.setImageResource(R.drawable.play_circle);
                player.pause();
                return;
            }
            else{
                player.start();
            }
            // Reached after the create and resume branches, both of which leave the sound playing.
            playButton.setImageResource(R.drawable.pause_button);



        });

        backButton.setOnClickListener(v -> onBackPressed());

        nextButton.setOnClickListener(v -> playNext());

        previousButton.setOnClickListener(v -> playPrevious());

        findViewById(R.id.setIcon).setOnClickListener(v -> showSetOptions());
        // Both need position and currentItem set above, so they must stay after the item is
        // chosen.
        updateTheme();
        updateFavoriteState();
        // The button's selected state decides the direction of the toggle; each tap updates the
        // view, the model item and the persisted store together.
        favoriteButton.setOnClickListener(view -> {
            if(favoriteButton.isSelected()){
                favoriteButton.setSelected(false);
                currentItem.setFavorite(false);
                favoriteStore.saveFavorite(currentItem.getFileName(), false);
            }
            else{
                favoriteButton.setSelected(true);
                currentItem.setFavorite(true);
                favoriteStore.saveFavorite(currentItem.getFileName(), true);
                // The animation runs only when an item becomes a favorite, not when it is removed.
                favoriteButton.likeAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }
    /**
     * Must be called after setContentView, since it looks views up in the inflated layout.
     */
    public void bindViews(){

        previousButton = findViewById(R.id.previousButton);
        playButton = findViewById(R.id.playButton);
        notificationIcon = findViewById(R.id.setNotificationIcon);
        progressBar = findViewById(R.id.progress_bar);
        alarmIcon = findViewById(R.id.alarmIcon);
        nextButton = findViewById(R.id.nextButton);
        titleText = findViewById(R.id.titleText);
        backButton = findViewById(R.id.backButton);
    }
    /**
     * Moves forward and wraps after the last item. With 5 items, position 4 goes to 0. The
     * previous player is stopped and released. The title, artist, theme and favorite icon are then
     * refreshed for the new position.
     */
    public void playNext() {
        // Both branches differ only in the new index: below the last item it steps forward, at the
        // last item it returns to 0.
        if (position < playlist.size() - 1) {
            position++;
            currentItem = playlist.get(position);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                playButton.setImageResource(R.drawable.play_circle);
            }
            // A fresh player is created for the new raw resource after the old one has been
            // released.
            player = MediaPlayer.create(this, currentItem.getRawResId());
            player.start();
            titleText.setText(playlist.get(position).getTitle());
            artistText.setText(playlist.get(position).getArtist());
            playRaw(getApplicationContext(), currentItem.getRawResId(), progressBar);
        } else {
            position = 0;
            currentItem = playlist.get(position);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                playButton.setImageResource(R.drawable.play_circle);
            }
            player = MediaPlayer.create(this, currentItem.getRawResId());
            player.start();
            playRaw(getApplicationContext(), currentItem.getRawResId(), progressBar);
            titleText.setText(playlist.get(position).getTitle());
            artistText.setText(playlist.get(position).getArtist());
        }
        // Playback was just started for the new item, so the button shows pause.
        playButton.setImageResource(R.drawable.pause_button);
        updateTheme();
        updateFavoriteState();

    }
    /**
     * Cycles through four looks by position % 4. Example: position 6 gives 6 % 4 = 2, the plant
     * icon and gradient. position is never negative in the shown code, so one of the four branches
     * always matches.
     */
    private void updateTheme() {
        if (position % 4 == 0) {
            iconView.setImageResource(R.drawable.ic_music_note_item);
            backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient));
            colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.line_bg_item));
        } else if (position % 4 == 1) {
            iconView.setImageResource(R.drawable.ic_dancing);
            backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_dancing));
            colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.line_bg_item1));
        } else if (position % 4 == 2) {
            iconView.setImageResource(R.drawable.ic_plant);
            backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_plant));
            colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.line_bg_item2));
        } else if (position % 4 == 3) {
            iconView.setImageResource(R.drawable.ic_beach);
            backgroundLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gradient_beach));
            colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.line_bg_item3));
        }
    }
    /**
     * Copies the model's favorite flag onto the button so the toggle starts from the current
     * item's real state.
     */
    private void updateFavoriteState() {
        favoriteButton.setSelected(currentItem.isFavorite());
    }
    /**
     * Runs the stored action once its permission checks have passed. Codes 0, 1 and 3 copy and set
     * straight away; code 2 needs contact read and write permission instead, and when that is
     * missing it only requests it and returns without opening the picker.
     */
    private void runPermissionAction(int action) {
        if (action == 0) {
            copyRawAndSetRingtone(currentItem);
        } else if (action == 1) {
            copyRawAndSetAlarm(currentItem);
        } else if (action == 2) {
            String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            if (!permissionHelper.hasPermissions(contactPermissions)) {
                permissionHelper.requestPermissions(contactPermissions);
            } else {
                pickContact();
            }
        } else if (action == 3) {
            copyRawAndSetNotification(currentItem);
        }
    }
    /**
     * pendingAction is saved first so every later path, including the settings screen round trip,
     * runs the same action. Example: on API 29 without storage access the permission is requested
     * and the method returns before the write-settings check; on API 33 without the write-settings
     * grant it reaches requestWriteSettings.
     */
    private void applyWithPermission(int action) {
        pendingAction = action;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            storagePermissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!permissionHelper.hasPermissions(storagePermissions)) {
                permissionHelper.requestPermissions(storagePermissions);
                return;
            }

            // On these releases both the storage permission and the write-settings grant are
            // needed before the action runs.
            if (Settings.System.canWrite(this)) {
                runPermissionAction(action);
                return;
            }
        } else {
            if (Settings.System.canWrite(this)) {
                runPermissionAction(action);
                return;
            }
        }
        // Reached only when the write-settings grant is missing.
        requestWriteSettings();
    }
    /**
     * Builds the sheet of four targets; each row closes the sheet and then calls
     * applyWithPermission with its action code.
     */
    private void showSetOptions() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.set_options_sheet);

        LinearLayout idRingtone = dialog.findViewById(R.id.setRingtone);
        LinearLayout idAlarm = dialog.findViewById(R.id.setAlarm);
        LinearLayout idContact = dialog.findViewById(R.id.setContact);
        LinearLayout idNotification = dialog.findViewById(R.id.setNotification);
        dialog.show();

        idRingtone.setOnClickListener(v -> {
            dialog.dismiss();
            applyWithPermission(0);
        });

        idAlarm.setOnClickListener(v -> {
            dialog.dismiss();
            applyWithPermission(1);
        });

        // The contact row also resets contactPending and sets permissionRequested before starting
        // the same permission flow with code 2.
        idContact.setOnClickListener(v -> {
            contactPending = false;
            permissionRequested = true;
            dialog.dismiss();
            applyWithPermission(2);
        });

        idNotification.setOnClickListener(v -> {
            dialog.dismiss();
            applyWithPermission(3);
        });
    }
    /**
     * Starts a new thread that reads the player field on every pass, so after navigation replaces
     * the player the loop follows the new one. The outer loop only ends when the field becomes
     * null, as in onDestroy.
     */
    private void trackProgress(ProgressBar progressBar) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This will be executed in the background until the player is released
                while (player != null) {
                    try {
                        // Duration and position are in milliseconds, so progress values share that
                        // unit.
                        int duration = player.getDuration();

                        // Set the range of the progress bar to match the duration of the audio
                        progressBar.setMax(duration);
                        progressBar.setIndeterminate(false);
                        // Reset to 0 for each pass, so the inner loop is entered whenever the
                        // player is playing and its duration is above 0.
                        int currentPosition = 0;

                        // Update the progress bar as the audio plays
                        while (player != null && player.isPlaying() && currentPosition < duration) {
                            try {
                                Thread.sleep(200); // Update every 200 milliseconds

                                // Each sample is taken after a 200 ms sleep. Example: 150 ms into
                                // a 30000 ms track the bar reads 150 of 30000 after the first
                                // wake.
                                currentPosition = player.getCurrentPosition();

                                progressBar.setProgress(currentPosition);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The player has been released
                try {
                    // Clears the bar once the field is null.
                    progressBar.setProgress(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Moves back and wraps before the first item. With 5 items, position 0 goes to 4. The previous
     * player is stopped and released.
     */
    public void playPrevious() {
        // Here only the index moves: down by one, or from 0 to the last index. The shared steps
        // after the branches start the new item.
        if (position > 0) {
            position--;
            currentItem = playlist.get(position);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                playButton.setImageResource(R.drawable.play_circle);
            }
        } else {
            position = playlist.size() - 1;
            currentItem = playlist.get(position);
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                playButton.setImageResource(R.drawable.play_circle);
            }
        }
        // Runs for both branches: a new player is created and started, labels, icon, theme and
        // favorite state are refreshed.
        player = MediaPlayer.create(this, currentItem.getRawResId());
        player.start();
        playRaw(getApplicationContext(), currentItem.getRawResId(), progressBar);
        titleText.setText(playlist.get(position).getTitle());
        artistText.setText(playlist.get(position).getArtist());
        playButton.setImageResource(R.drawable.pause_button);
        updateTheme();
        updateFavoriteState();
    }




    /**
     * Public entry that repeats the write-settings check or prompt for the stored pendingAction.
     */
    public void retryWriteSettings() {
        requestWriteSettings();
    }
    /**
     * Takes the extension from the path and maps it to a MIME type. Example: a path ending in
     * ".mp3" gives "audio/mpeg". It returns null when the extension is missing or unknown to the
     * map.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    /**
     * Opens the system contact picker; the chosen contact is handled in onContactPicked.
     */
    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactLauncher.launch(intent);
    }
    /**
     * A cancelled or empty pick returns at once. Otherwise it reads the contact's id and display
     * name, copies the raw resource into the ringtone directory, writes the custom ringtone on the
     * contacts row with that id and shows a toast with the name. Any exception in the lookup or
     * update is only logged.
     */
    private void onContactPicked(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        try {
            Uri contactUri = result.getData().getData();
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                // The picker result points to one contact, so the first row holds its id and name.
                cursor.moveToFirst();
                try {
                    File ringtoneSD = new File(StorageHelper.getRingtoneDirectory(this) + "/" + currentItem.getFileName());
                    InputStream inputStream = getResources().openRawResource(currentItem.getRawResId());
                    OutputStream outputStream = new FileOutputStream(ringtoneSD);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    // Copies in 1024-byte chunks until read stops returning data.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                // The value stored on the contact is the android.resource URI of the raw resource,
                // built from the package name and the resource id.
                String customRingtone = Uri.parse("android.resource://" + getPackageName() + "/raw/" + currentItem.getRawResId()).toString();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, customRingtone);
                // Only the row whose _ID equals the picked contact's id is changed.
                getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=" + cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)), null);
                String contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                Toast.makeText(this, "Ringtone assigned to: " + contactName, Toast.LENGTH_LONG).show();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("TAG", "onActivityResult: " + e.getMessage());
        }
    }
    /**
     * Stops and releases the old player only when it is still playing, then creates and starts a
     * new one for the given resource, starts a progress thread for it and routes its end to
     * onCompletion.
     */
    private void playRaw(Context context, int id, ProgressBar progressBar) {

        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();

        }
        player = MediaPlayer.create(context, id);
        player.start();
        trackProgress(progressBar);

        // Handle the completion of media playback
        player.setOnCompletionListener(this);
    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When a track ends the button shows play again, and rewinding to the start lets the
        // resume branch of the play button replay it from the beginning.
        playButton.setImageResource(R.drawable.play_circle);
        if (player.isPlaying() || player != null) {

            player.seekTo(0); // Reset to the beginning of the track when it reaches the end
        }

    }
    /**
     * Copies the current raw resource to ringtoneDir/fileName, replacing any file of that name,
     * asks the media scanner to refresh and then registers the file as the ringtone. Copy failures
     * are only logged and the method still goes on to setAsRingtone.
     */
    private void copyRawAndSetRingtone(Ringtone ringtone) {
        File ringtoneSD = new File(ringtoneDir + "/" + ringtone.getFileName());
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + ringtone.getRawResId());
        ContentResolver contentResolver = getContentResolver();

        try {
            // Opening the raw resource by URI throws FileNotFoundException when it cannot be
            // found, which the outer catch logs.
            AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
            // Both streams close when the copy ends or fails; the input closes the descriptor.
            try (FileInputStream inputStream = assetFileDescriptor.createInputStream();
                 // Create an output stream to write to the target file
                 FileOutputStream outputStream = new FileOutputStream(ringtoneSD)) {
                byte[] buffer = new byte[1024];

                // Read from the input stream and write to the output stream
                int bytesRead;
                // A read result of -1 marks the end of the resource.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

            } catch (IOException e) {
                Log.e("get in catch", "IOException exception " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Log.e("get in catch", "FileNotFoundException exception " + e.getMessage());
        }
        // Notify the media scanner to refresh the file
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        sendBroadcast(mediaScanIntent);

        setAsRingtone(ringtoneSD);
    }
    /**
     * Same copy and scan as the ringtone path; it then passes the resolver on so setAsAlarm can
     * also write the alarm system setting.
     */
    public void copyRawAndSetAlarm(Ringtone ringtone) {
        File ringtoneSD = new File(ringtoneDir + "/" + ringtone.getFileName());
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + ringtone.getRawResId());
        ContentResolver contentResolver = getContentResolver();

        try {
            AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
            // Both streams close when the copy ends or fails; the input closes the descriptor.
            try (FileInputStream inputStream = assetFileDescriptor.createInputStream();
                 // Create an output stream to write to the target file
                 FileOutputStream outputStream = new FileOutputStream(ringtoneSD)) {
                byte[] buffer = new byte[1024];

                // Read from the input stream and write to the output stream
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

            } catch (IOException e) {
                Log.e("get in catch", "IOException exception " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Log.e("get in catch", "FileNotFoundException exception " + e.getMessage());
        }
        // Notify the media scanner to refresh the file
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        sendBroadcast(mediaScanIntent);

        setAsAlarm(ringtoneSD, contentResolver);
    }
    /**
     * Same copy and scan as the ringtone path, with debug logs of the target path and source URI,
     * ending in setAsNotification.
     */
    private void copyRawAndSetNotification(Ringtone ringtone) {
        File ringtoneSD = new File(ringtoneDir + "/" + ringtone.getFileName());
        Log.d("ContentValues", "setDefaultRingtone: " + ringtoneSD.getPath());
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + ringtone.getRawResId());
        Log.d("URI ", "setRingtoneTes: "+uri.getPath());
        Log.d("URI ", "setRingtoneTes: "+uri.toString());
        ContentResolver contentResolver = getContentResolver();

        try {
            AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
            // Both streams close when the copy ends or fails; the input closes the descriptor.
            try (FileInputStream inputStream = assetFileDescriptor.createInputStream();
                 // Create an output stream to write to the target file
                 FileOutputStream outputStream = new FileOutputStream(ringtoneSD)) {
                byte[] buffer = new byte[1024];

                // Read from the input stream and write to the output stream
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

            } catch (IOException e) {
                Log.e("get in catch", "IOException exception " + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Log.e("get in catch", "FileNotFoundException exception " + e.getMessage());
        }
        // Notify the media scanner to refresh the file
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        sendBroadcast(mediaScanIntent);

        setAsNotification(ringtoneSD);
    }
    /**
     * Builds the MediaStore metadata for the copied file and sets it as the default ringtone. On
     * API 29 and up it inserts a new audio row, streams the file into it and sets that row as the
     * default; below that it points the row at the file path with the DATA column instead.
     */
    private void setAsRingtone(File wavFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, wavFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(wavFile.getAbsolutePath()));
        values.put(MediaStore.Images.Media.SIZE, wavFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // From API 29 on the file is not registered by path; its bytes are written through the
        // content URI of the new row.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            Uri newUri = this.getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = getContentResolver().openOutputStream(newUri)) {
                // The whole file is read into one array sized by the int value of its length.
                // Example: a 300000-byte copy gives a 300000-byte array, read and written in one
                // call.
                byte[] bytes = new byte[(int) wavFile.length()];
                BufferedInputStream inputStream;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(wavFile));
                    inputStream.read(bytes, 0, bytes.length);
                    inputStream.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    Toast.makeText(this, "Ringtone not set", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "Ringtone not set", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only when the write succeeded; both failure branches show a toast and return
            // first.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
        }
        else{
            // Before API 29 the row is registered by absolute path through the DATA column.
            values.put(MediaStore.MediaColumns.DATA, wavFile.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath());
            // Removes any existing row whose DATA equals this path before the new insert.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + wavFile.getAbsolutePath() + "\"", null);
            Uri newUri = getContentResolver()
                    .insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(SetRingtoneActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
            getContentResolver()
                    .insert(Objects.requireNonNull(MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath())), values);
        }
        // Shown after either branch completes; failures on API 29 and up returned earlier with
        // their own toast.
        Toast.makeText(this, "Ringtone set", Toast.LENGTH_SHORT).show();
    }
    /**
     * Same layout as setAsRingtone but flags the row as an alarm. On API 29 and up it also writes
     * the ALARM_ALERT system setting, which needs the write-settings grant checked earlier, and it
     * shows its success toast inside the try.
     */
    private void setAsAlarm(File wavFile,ContentResolver contentResolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, wavFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(wavFile.getAbsolutePath()));
        values.put(MediaStore.Images.Media.SIZE, wavFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            Uri uri = this.getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                byte[] bytes = new byte[(int) wavFile.length()];
                BufferedInputStream inputStream;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(wavFile));
                    inputStream.read(bytes, 0, bytes.length);
                    inputStream.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    Toast.makeText(this, "Alarm not set", Toast.LENGTH_SHORT).show();
                    return;
                }
                // These run inside the try block. If opening the output stream throws, the alarm
                // default is not changed and the failure is shown.
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, uri);
                Settings.System.putString(contentResolver, Settings.System.ALARM_ALERT, uri.toString());
                Toast.makeText(this, "Alarm set", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Alarm not set", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            values.put(MediaStore.MediaColumns.DATA, wavFile.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + wavFile.getAbsolutePath() + "\"", null);
            Uri newUri = getContentResolver()
                    .insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
            getContentResolver()
                    .insert(MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath()), values);
            Toast.makeText(this, "Alarm set", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same layout as setAsRingtone but flags the row as a notification sound and sets the
     * notification default.
     */
    private void setAsNotification(File wavFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, wavFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(wavFile.getAbsolutePath()));
        values.put(MediaStore.Images.Media.SIZE, wavFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            Uri uri = this.getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = getContentResolver().openOutputStream(uri))
            { byte[] bytes = new byte[(int) wavFile.length()];
                BufferedInputStream inputStream;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(wavFile));
                    inputStream.read(bytes, 0, bytes.length);
                    inputStream.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    Toast.makeText(this, "Notification not set", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            catch (Exception e) {
                Toast.makeText(this, "Notification not set", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only when the stream write succeeded; each failure branch returns after its
            // toast.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, uri);
        }
        else{
            values.put(MediaStore.MediaColumns.DATA, wavFile.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + wavFile.getAbsolutePath() + "\"", null);
            Uri newUri = getContentResolver()
                    .insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            getContentResolver()
                    .insert(MediaStore.Audio.Media.getContentUriForPath(wavFile.getAbsolutePath()), values);
        }
        // Shown after either branch completes without an early return.
        Toast.makeText(this, "Notification set", Toast.LENGTH_SHORT).show();
    }
    /**
     * When the grant is already present the stored action runs at once; otherwise the system
     * screen for this package is opened through a "package:" URI, and the outcome arrives in
     * onWriteSettingsResult.
     */
    public void requestWriteSettings() {
        if (Settings.System.canWrite(this)) {
            runPermissionAction(pendingAction);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            settingsLauncher.launch(intent);
        }
    }
    /**
     * The decision rests on canWrite, not on the result code, so coming back with the grant given
     * runs the stored action, and coming back without it does nothing.
     */
    private void onWriteSettingsResult(ActivityResult result) {
        if (result == null) {
            return;
        }
        if (Settings.System.canWrite(this)) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            runPermissionAction(pendingAction);
        }
    }
    /**
     * Stops and resets playback only if it is running, then finishes; releasing the player is left
     * to onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
        finish();

    }
    /**
     * Releases the player. The null field also ends the progress threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
    /**
     * Forwards the outcome to the helper, which made the storage and contact permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Leaving the screen rewinds and pauses, so the next tap on play resumes from the start and
     * the icon matches the paused state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ((player != null && player.isPlaying())) {
            player.seekTo(0);
            playButton.setImageResource(R.drawable.play_circle);
            player.pause();
        }
    }

}
