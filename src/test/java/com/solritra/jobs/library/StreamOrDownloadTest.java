/*
 * Checks the stream-or-download choice on the library screen, driven through Listener and Screens.
 * The first play of a book asks how to play it. A later play of the same book goes straight to the
 * player. With streaming switched off, choosing to stream leaves nothing loaded. Each test
 * launches its own app and the after-hook ends it.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.R;

import io.audioengine.mobile.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: stream or download, and the streaming setting. */
@RunWith(RobolectricTestRunner.class)
public class StreamOrDownloadTest {

    @After
    public void endTheApp() throws Exception {
        // Runs after every test, including a failing one, so the next launch does not find an app
        // still running.
        Listener.end();
    }

    @Test
    public void theFirstPlayAsksWhetherToStreamOrDownloadAndTheNextDoesNot() throws Exception {
        Listener listener = Listener.launched();

        listener.tap("Garden Walk");
        assertTrue(Screens.texts().contains("Download to device"));
        Screens.click("Stream from the cloud");
        // Streaming starts asynchronously, so the test waits for the player state rather than
        // checking it once.
        Listener.until(() -> listener.player().getState() == PlayerState.PLAYING);
        listener.control(R.id.play_pause_mp).performClick();
        Listener.idle();

        listener.tap("Treasure Island");
        Screens.click("Stream from the cloud");
        listener.tap("Garden Walk");
        // No choice is offered on the second play of a book already answered, yet the next line
        // shows the player still switches back to it.
        assertNull(Screens.withText("Stream from the cloud"));
        Listener.until(() -> "Garden Walk".equals(listener.player().getCurrentlyPlayingAudiobook().getAudiobook().getTitle()));
    }

    @Test
    public void withStreamingTurnedOffABookNotOnTheDeviceIsNotPlayed() throws Exception {
        Listener listener = Listener.launched();
        // One toggle is expected to turn streaming off, so the setting must start on.
        listener.toggleSetting(R.id.allow_streaming);

        listener.tap("Garden Walk");
        Screens.click("Stream from the cloud");

        assertTrue(Screens.texts().contains("Streaming is turned off. Download the audiobook, or allow streaming in Settings."));
        // The refusal message shows and the player is left with no audiobook at all.
        assertEquals(null, listener.player().getCurrentlyPlayingAudiobook());
    }
}
