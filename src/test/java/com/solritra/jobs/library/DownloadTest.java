/*
 * Tests downloading, cancelling and removing books, and the Wi-Fi-only download rule, on a
 * Listener account that starts on mobile data. For the uploaded "Garden Walk", Listener.download
 * switches to Wi-Fi, picks the menu item, sets a status on Robolectric's DownloadManager request
 * and broadcasts its completion. "Treasure Island" is downloaded through the audio engine instead,
 * which fails here. The download status and queue id are read from the app's stored library entry,
 * and failure reports from the stub server.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.enumeration.DownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 33: download, pause, cancel and remove, and the Wi-Fi setting. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Without this, the removed downloads and the stopped player would not be cleaned up, and
     * their timers would run into the next test.
     */
    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void anUploadedBookDownloadsThroughTheDownloadManagerOnWifiAndIsRemovedAgain() throws Exception {
        Listener listener = Listener.launched();
        listener.menu("Garden Walk", "Download to device");
        // The account starts on mobile data, so the first attempt is refused with this toast.
        assertEquals("Downloads are restricted to Wi-Fi.", ShadowToast.getTextOfLatestToast());

        listener.download("Garden Walk", DownloadManager.STATUS_SUCCESSFUL);

        // The request is found by the queue id the app stored on the book's library entry; the URI
        // points at the local stub server.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(Listener.local("Garden Walk").getDownloadQueueId());
        assertTrue(shadowOf(request).getUri().toString().startsWith("http://127.0.0.1:"));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Garden_Walk_1.mp3"));
        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == DownloadStatus.DOWNLOADED);
        listener.menu("Garden Walk", "Remove from device");
        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED);
        // Opening the row's menu again shows "Download to device" once the file is removed.
        listener.row("Garden Walk").findViewById(com.solritra.R.id.more).performClick();
        Listener.idle();
        assertNotNull(Screens.withText("Download to device"));
    }

    @Test
    public void aDownloadIsCancelledFromTheMenu() throws Exception {
        Listener listener = Listener.launched();
        Listener.wifi();
        listener.menu("Garden Walk", "Download to device");
        // The queue id is read only after the app has stored it, so it can be checked after the
        // cancel.
        Listener.until(() -> Listener.local("Garden Walk").getDownloadQueueId() != null);
        long id = Listener.local("Garden Walk").getDownloadQueueId();

        listener.menu("Garden Walk", "Cancel download");

        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED);
        // Cancelling removes the request from the DownloadManager.
        assertNull(shadowOf(downloads()).getRequest(id));
    }

    @Test
    public void aFailedDownloadIsNotTakenForADownloadedBook() throws Exception {
        Listener listener = Listener.launched();

        listener.download("Garden Walk", DownloadManager.STATUS_FAILED);

        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED);
        // The failure report is found on the stub server by its type and by this account's snid.
        Listener.until(() -> listener.report("DOWNLOAD_FAILED") != null);
    }

    @Test
    public void aFindawayBookDownloadsThroughTheAudioEngineAndItsFailureIsReported() throws Exception {
        Listener listener = Listener.launched();
        Listener.wifi();

        // "Treasure Island" is a FINDAWAY book, so it downloads through the audio engine instead
        // of the DownloadManager.
        listener.menu("Treasure Island", "Download to device");

        Listener.until(() -> "An unexpected error occurred while downloading the audiobook (-1).".equals(ShadowToast.getTextOfLatestToast()));
        Listener.until(() -> listener.report("DOWNLOAD_FAILED") != null);
        assertEquals(DownloadStatus.NOT_DOWNLOADED, Listener.local("Treasure Island").getDownloadStatus());
    }

    @Test
    public void aPausedDownloadGoesOnWhenTheDeviceIsBackOnWifi() throws Exception {
        Listener listener = Listener.launched();
        // Left paused by a connection lost in an earlier run.
        LibraryAudiobook book = Listener.local("Treasure Island");
        // The PAUSED status is saved to the stored entry before the device goes offline.
        book.setDownloadStatus(DownloadStatus.PAUSED);
        book.save();
        Listener.network(false);

        Listener.network(true);
        // Reconnecting on mobile data does not resume the download; it only shows the Wi-Fi rule.
        assertEquals("Downloads are restricted to Wi-Fi.", ShadowToast.getTextOfLatestToast());
        // On Wi-Fi the paused download starts again; it fails through the audio engine, which is
        // seen as the failure report.
        Listener.wifi();

        Listener.until(() -> listener.report("DOWNLOAD_FAILED") != null);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
