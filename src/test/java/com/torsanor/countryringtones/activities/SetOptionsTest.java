/*
 * Opens the detail screen for bundled ringtone 2 before each test, then chooses options from the
 * sheet. It checks the results in the file system, the content resolver, the system settings, a
 * contacts provider and the toasts. Write-settings access is set through the app-op before each
 * choice, and permission dialogs are answered by calling onRequestPermissionsResult directly.
 */
package com.torsanor.countryringtones.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.torsanor.countryringtones.MyApplications;
import com.torsanor.countryringtones.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import models.Ringtone;
import utils.StorageHelper;

/**
 * The detail screen's options sheet: set as ringtone, alarm, notification or a contact's ringtone,
 * with the permission steps on SDK 35.
 */
public class SetOptionsTest extends AppTest {
    private SetRingtoneActivity detail;
    private Ringtone ringtone;

    /** A contacts provider with one contact, Ann, id 7, that records the update it gets. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * The values of the last update, null until one arrives.
         */
        ContentValues updated;
        /**
         * The selection of that update.
         */
        String where;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the single row, whatever uri, projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{7, "Ann"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = values;
            where = selection;
            // Reports one row changed.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openDetail() throws Exception {
        startLoaded();
        // Position 2 has no ad above it, so it is also index 2 in ringtones.
        detail = open(2).get();
        ringtone = MyApplications.getInstance().ringtones.get(2);
    }

    @After
    public void stopProgressThread() {
        detail.player = null;
    }

    private void allowWriteSettings(boolean allowed) {
        // Write-settings access is an app-op, so it is set through AppOpsManager for this uid and
        // package instead of being granted like a runtime permission.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:write_settings",
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void choose(int option) {
        // setIcon opens the options sheet; the option is then clicked in the newest dialog.
        detail.findViewById(R.id.setIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * For each target, the copy in the ringtone folder must match the raw sound byte for byte. The
     * first MediaStore insert must carry the target's flag, the matching system setting must point
     * at the inserted item, and the toast must confirm it.
     */
    private void assertSetAs(int option, String flag, String setting, String toast) throws Exception {
        allowWriteSettings(true);
        choose(option);
        File copy = new File(StorageHelper.getRingtoneDirectory(app), ringtone.getFileName());
        try (InputStream raw = app.getResources().openRawResource(ringtone.getRawResId())) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(Boolean.TRUE, insert.getContentValues().getAsBoolean(flag));
        // The inserted item is expected to have id 1 under the external audio uri.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", Settings.System.getString(app.getContentResolver(), setting));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheRingtone() throws Exception {
        assertSetAs(R.id.setRingtone, MediaStore.Audio.Media.IS_RINGTONE, Settings.System.RINGTONE, "Ringtone set");
    }

    @Test
    public void setsTheAlarm() throws Exception {
        assertSetAs(R.id.setAlarm, MediaStore.Audio.Media.IS_ALARM, Settings.System.ALARM_ALERT, "Alarm set");
    }

    @Test
    public void setsTheNotificationSound() throws Exception {
        assertSetAs(R.id.setNotification, MediaStore.Audio.Media.IS_NOTIFICATION, Settings.System.NOTIFICATION_SOUND, "Notification set");
    }

    @Test
    public void setsAPickedContactsRingtoneAndIgnoresACancelledPick() throws Exception {
        // Registered under the contacts authority, so the screen's query and update reach it.
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // Granted first, so choosing the contact option goes straight to the picker.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        allowWriteSettings(true);
        choose(R.id.setContact);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // A cancelled pick must leave the contact unchanged.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(contacts.updated);

        choose(R.id.setContact);
        pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The custom ringtone is an android.resource uri built from the raw id number and applied
        // only where _ID is 7. The toast names the contact returned by the query.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/" + ringtone.getRawResId(),
                contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(ContactsContract.Contacts._ID + "=7", contacts.where);
        assertEquals("Ringtone assigned to: Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedContactPermissionsChangeNothingAndGrantedOnesOpenThePicker() {
        allowWriteSettings(true);
        choose(R.id.setContact);
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        // Removes any started intent, so the null check after the refusal sees only what the
        // refusal starts.
        shadowOf(detail).getNextStartedActivityForResult();
        // Both denied, so no picker may start.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        // Granted in the shadow as well, so the permission state matches the granted result that
        // follows.
        shadowOf(detail.getApplication()).grantPermissions(request.requestedPermissions);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(detail).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Without write-settings access, the option opens the system screen for this package. On
     * return the access is checked again instead of the result code. A cancelled return therefore
     * runs the action only if access was allowed in the meantime.
     */
    @Test
    public void withoutWriteSettingsItAsksAndRunsTheActionOnlyOnceAllowed() {
        allowWriteSettings(false);
        choose(R.id.setRingtone);
        Intent settings = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        shadowOf(detail).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Still refused, so there is no toast and no MediaStore insert.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        allowWriteSettings(true);
        shadowOf(detail).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
    }
}
