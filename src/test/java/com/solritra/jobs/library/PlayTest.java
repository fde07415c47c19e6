/*
 * Checks playback in several ways. A book played through the audio engine stores a session key,
 * and when the engine fails the app shows an error and reports it with that key. An uploaded book
 * saves its progress, finishes at its end, and sends progress only after a ten-second move. The
 * time left counts the chapters of earlier parts.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solritra.controller.LibraryController_;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.persistence.model.LibraryAudiobook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Job 30: play a book, and the rules of its progress. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void aFindawayBookPlaysThroughTheAudioEngineAndItsFailureIsReported() throws Exception {
        Listener listener = Listener.launched();

        listener.play("Treasure Island");

        // The session key is read after play starts and must match the key carried in the failure
        // report.
        String sessionKey = RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE)
                .getString("com.solriTra.AUDIO_ENGINE_SESSION_KEY", null);
        assertNotNull(sessionKey);
        Listener.until(() -> listener.onServer("Treasure Island").isPlaying());
        // The engine here plays nothing and says so; the player shows it and reports it.
        Listener.until(() -> "An unexpected error occurred while playing the audiobook (-1).".equals(ShadowToast.getTextOfLatestToast()));
        Listener.until(() -> listener.report("PLAYBACK_FAILED") != null);
        assertEquals(sessionKey, listener.report("PLAYBACK_FAILED").get("activityBody").get("FINDAWAY_SESSION_KEY").asText());
    }

    @Test
    public void anUploadedBookPlaysFromItsUrlSavesItsProgressAndIsFinishedAtItsEnd() throws Exception {
        Listener listener = Listener.launched();

        listener.play("Garden Walk");
        Listener.later(20000);

        Listener.until(() -> progressOnServer(listener, "Garden Walk") >= 20000);
        // The pattern matches a shown time from 00:20 to 00:29, and the shown texts become the
        // failure message.
        assertTrue(Screens.texts().toString(), Screens.texts().stream().anyMatch(shown -> shown.matches("00:2\\d")));
        // The file lasts a minute.
        Listener.later(45000);
        // 20 s plus 45 s passes the file's one-minute end, so the server must get a completed
        // date.
        Listener.until(() -> listener.onServer("Garden Walk").getCompletedDate() != null);
    }

    @Test
    public void progressIsSentOnlyOnceItMovedTenSeconds() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Garden Walk");
        Listener.later(3000);
        Listener.until(() -> progressOnServer(listener, "Garden Walk") >= 3000);
        long sent = progressOnServer(listener, "Garden Walk");

        // The sent position is at least 3 s. Another 5 s is a move of only 5 s, under the
        // ten-second rule, so nothing new may reach the server.
        Listener.later(5000);
        // The player looks at the position once a second.
        Thread.sleep(2500);
        assertEquals(sent, progressOnServer(listener, "Garden Walk"));

        // Another 6 s makes 11 s since the last send, which is enough for the position to go out
        // again.
        Listener.later(6000);
        Listener.until(() -> progressOnServer(listener, "Garden Walk") >= sent + 10000);
    }

    @Test
    public void theTimeLeftCountsTheChaptersOfEarlierParts() throws Exception {
        Listener listener = Listener.seeded("member@example.com");
        // Part two, chapter one, a minute in, listened to on another device: 32 min 40 s of 70 min.
        LibraryAudiobook book = listener.onServer("Pride and Prejudice");
        LibraryController_.getInstance_(RuntimeEnvironment.getApplication()).saveProgress(new SaveProgressRequest(60000L, book.getCode(), new Date(), 303));

        listener.launch();

        Listener.until(() -> listener.row("Pride and Prejudice") != null);
        // 70 min less 32 min 40 s leaves 37 min 20 s, which is shown as 37m left.
        assertTrue(listener.rowTexts("Pride and Prejudice").toString(), listener.rowTexts("Pride and Prejudice").contains("37m left"));
    }

    static long progressOnServer(Listener listener, String title) {
        LibraryAudiobook entry = listener.onServer(title);
        // An entry with no progress gives -1, so conditions such as >= 20000 stay false instead of
        // failing on null.
        return entry.getProgress() != null ? entry.getProgress().getPosition() : -1;
    }
}
