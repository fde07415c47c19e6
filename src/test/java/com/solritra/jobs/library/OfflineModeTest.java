/*
 * Checks the drawer's downloaded-only switch. With it on, the preference is stored and the library
 * lists only books on the device. Turning it off lists the others again.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;

import com.solritra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 40: the drawer's "downloaded only" switch. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void withDownloadedOnlyTheLibraryListsTheBooksOnTheDevice() throws Exception {
        Listener listener = Listener.launched();
        listener.download("Garden Walk", DownloadManager.STATUS_SUCCESSFUL);
        // The switch is flipped only once Garden Walk is recorded locally as downloaded, which
        // makes it the book expected to stay listed.
        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == com.solritra.persistence.model.enumeration.DownloadStatus.DOWNLOADED);

        toggle(listener);

        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("com.solriTra.OFFLINE_MODE", false));
        Listener.until(() -> listener.row("Treasure Island") == null);
        assertNotNull(listener.row("Garden Walk"));

        toggle(listener);
        Listener.until(() -> listener.row("Treasure Island") != null);
    }

    /** Flips the drawer's "Downloaded only" switch. */
    private static void toggle(Listener listener) {
        // Row 6 of the drawer is taken to be the switch's row, so a change in the drawer's order
        // breaks this helper.
        listener.drawerRow(6).findViewById(R.id.toggle).performClick();
        Listener.idle();
    }
}
