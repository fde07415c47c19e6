/*
 * Tests that the library follows the server: changes made on the server show after the app is
 * opened again, and an edit made offline is sent once the device is back online. Server changes
 * are made either through LibraryController, as another device would make them, or by editing the
 * stub server's private account data with reflection. The offline test relies on the stored
 * entry's shouldSyncWithServer flag, which is set while the edit waits and cleared once it has
 * been sent.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.OnStubServer;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.persistence.model.enumeration.DownloadStatus;

import android.app.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Job 28: the library syncs with the server, pushing the edits made offline first. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySyncTest {

    /**
     * Stops the player and downloads and closes the app, so nothing from this test runs into the
     * next.
     */
    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void theNextStartBringsTheChangesMadeOnTheServer() throws Exception {
        Listener listener = Listener.launched();
        assertFalse(listener.rowTexts("Treasure Island").contains("Finished"));
        // Another device finishes the book.
        LibraryController_.getInstance_(RuntimeEnvironment.getApplication())
                .markFinished(new MarkFinishedRequest(listener.onServer("Treasure Island").getCode(), true));
        // Marks the uploaded book as STORED on the server, which takes it out of the list the app
        // syncs.
        stored(listener.email, "Garden Walk");

        // Opening the app again from its launcher makes it sync the library on start.
        listener.reopen();

        Listener.until(() -> listener.row("Treasure Island") != null && listener.rowTexts("Treasure Island").contains("Finished"));
        // The STORED book goes both from the stored library and from the list on screen.
        Listener.until(() -> Listener.local("Garden Walk") == null && listener.row("Garden Walk") == null);
    }

    /** The server moves the book to the account's stored books, as done away from this app. */
    @SuppressWarnings("unchecked")
    private static void stored(String email, String title) throws Exception {
        StubServer server = OnStubServer.server();
        // The stub server's account data sits in a private field named data, whose accounts map is
        // keyed by email; each account's "library" array holds the entries.
        Field data = StubServer.class.getDeclaredField("data");
        Field accounts = data.getType().getDeclaredField("accounts");
        data.setAccessible(true);
        accounts.setAccessible(true);
        // Holds the server's monitor, as Listener.report does, so this edit does not interleave
        // with other code locking the same server.
        synchronized (server) {
            for (JsonNode item : ((Map<String, ObjectNode>) accounts.get(data.get(server))).get(email).get("library")) {
                if (item.get("audiobook").get("title").asText().equals(title)) {
                    ((ObjectNode) item).put("status", "STORED").put("updateDate", System.currentTimeMillis());
                }
            }
        }
    }

    @Test
    public void anEditMadeOfflineIsKeptAndSentWhenTheDeviceIsBackOnline() throws Exception {
        Listener listener = Listener.launched();
        // The book is fully downloaded (status DOWNLOADED) before the device goes offline.
        listener.download("Garden Walk", DownloadManager.STATUS_SUCCESSFUL);
        Listener.until(() -> Listener.local("Garden Walk").getDownloadStatus() == DownloadStatus.DOWNLOADED);
        Listener.network(false);

        listener.menu("Garden Walk", "Mark as finished");
        Listener.until(() -> Listener.local("Garden Walk").getCompletedDate() != null);
        // The entry is marked as waiting to be sent while there is no network.
        assertTrue(Listener.local("Garden Walk").shouldSyncWithServer());

        Listener.network(true);
        Listener.until(() -> listener.onServer("Garden Walk").getCompletedDate() != null);
        // After the server has the completed date, the waiting flag is cleared on the device.
        Listener.until(() -> !Listener.local("Garden Walk").shouldSyncWithServer());
    }
}
