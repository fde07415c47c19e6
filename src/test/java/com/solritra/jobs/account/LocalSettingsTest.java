/*
 * Changes each locally kept setting through its own control: toggles in Settings, the drawer's
 * offline toggle, and rows picked in the player's speed and skip dialogs. It then reads the shared
 * preferences file under the keys the app uses. Finally it closes and restarts the app, to check
 * that each control shows the stored value on the next opening.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Checkable;
import android.widget.Spinner;

import com.solritra.R;
import com.solritra.view.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the settings kept on the phone, in Settings, the drawer and the player's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    /**
     * Reads the checked state of a Checkable view on the top screen; callers must pass an id whose
     * view implements Checkable, or the cast fails.
     */
    private static boolean checked(Phone phone, int id) {
        return ((Checkable) phone.top().findViewById(id)).isChecked();
    }

    @Test
    public void eachSettingIsStoredWhereTheCodeReadsItAndShownOnTheNextOpening() throws Exception {
        Phone phone = Phone.settingsOf(Phone.newAccount(Phone.FREE_BOOK));

        phone.tap(R.id.allow_streaming);
        phone.tap(R.id.download_only_wifi);
        ((Spinner) phone.top().findViewById(R.id.forward_back)).setSelection(3);
        // The drawer row is built through its adapter, so its toggle is clicked directly without
        // opening the drawer.
        phone.drawerRowView(Phone.OFFLINE_ROW).findViewById(R.id.toggle).performClick();
        phone.tap(R.id.playback_speed);
        // Row 5 of the speed dialog is expected to store 1.5, the value asserted further down.
        phone.dialogRow("playback_speed", 5).performClick();
        // A long click on the forward button opens the skip dialog; row 2 is picked there after
        // the spinner already set the value.
        phone.top().findViewById(R.id.forward).performLongClick();
        phone.dialogRow("fastforward_rewind", 2).performClick();

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", 0);
        assertFalse(preferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true));
        // The downloader reads its Wi-Fi choice under the UPLOAD key, the uploader under the DOWNLOAD one.
        assertFalse(preferences.getBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", true));
        assertTrue(preferences.getBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", true));
        // The spinner's fourth entry, index 3, is expected to be stored as 60 seconds.
        assertEquals(60, preferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 0));
        assertTrue(preferences.getBoolean("com.solriTra.OFFLINE_MODE", false));
        assertEquals(1.5f, preferences.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 0), 0);

        phone.close();
        // A fresh start reads the stored values back, so the checks below show what the next
        // opening displays.
        phone = Phone.start();
        phone.settle(MainActivity_.class);
        assertTrue(phone.texts().contains("1.5x"));
        assertTrue(((Checkable) phone.drawerRowView(Phone.OFFLINE_ROW).findViewById(R.id.toggle)).isChecked());
        phone.drawerRow(Phone.SETTINGS_ROW);
        assertTrue(phone.waitFor("Sign out").contains("60 seconds"));
        assertFalse(checked(phone, R.id.allow_streaming));
        assertFalse(checked(phone, R.id.download_only_wifi));
        // Upload is expected checked because the downloader's tap wrote only the UPLOAD key,
        // leaving the DOWNLOAD key true.
        assertTrue(checked(phone, R.id.upload_only_wifi));
    }
}
