package com.solritra.jobs.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.LibraryController_;
import com.solritra.controller.request.MarkFinishedRequest;

import android.app.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 28: the library syncs with the server, pushing the edits made offline first. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySyncTest {

    @Test
    public void theNextStartBringsTheChangesMadeOnTheServer() throws Exception {
        Listener listener = Listener.launched();
        assertFalse(listener.rowTexts("Treasure Island").contains("Finished"));
        // Another device finishes the book.
        LibraryController_.getInstance_(RuntimeEnvironment.getApplication())
                .markFinished(new MarkFinishedRequest(listener.onServer("Treasure Island").getCode(), true));

        listener.reopen();

        Listener.until(() -> listener.row("Treasure Island") != null && listener.rowTexts("Treasure Island").contains("Finished"));
    }

    @Test
    public void anEditMadeOfflineIsKeptAndSentWhenTheDeviceIsBackOnline() throws Exception {
        Listener listener = Listener.launched();
        listener.download("Garden Walk", DownloadManager.STATUS_SUCCESSFUL);
        Listener.network(false);

        listener.menu("Garden Walk", "Mark as finished");
        Listener.until(() -> Listener.local("Garden Walk").getCompletedDate() != null);
        assertTrue(Listener.local("Garden Walk").shouldSyncWithServer());

        Listener.network(true);
        Listener.until(() -> listener.onServer("Garden Walk").getCompletedDate() != null);
        Listener.until(() -> !Listener.local("Garden Walk").shouldSyncWithServer());
    }
}
