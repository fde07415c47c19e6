/*
 * Checks, from the library's book menu, that marking a book finished sets its completed date on
 * the server and that clearing progress removes both that date and the saved position. A second
 * test checks, from the details screen, that clearing one book's progress leaves another book
 * playing. Each test starts from Listener.launched, and the teardown calls Listener.end after it.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritra.R;
import com.solritra.view.activity.BookDetailActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import io.audioengine.mobile.PlayerState;

/** Job 34: mark a book finished and clear its progress (offline: LibrarySyncTest). */
@RunWith(RobolectricTestRunner.class)
public class MarkFinishedTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void aBookIsMarkedFinishedAndItsProgressClearedFromItsMenu() throws Exception {
        Listener listener = Listener.launched();

        listener.menu("Treasure Island", "Mark as finished");

        // The server entry is read only after the row shows Finished and the confirmation text
        // appears.
        Listener.until(() -> listener.rowTexts("Treasure Island").contains("Finished"));
        Listener.until(() -> Screens.texts().contains("Marked as finished"));
        assertTrue(listener.onServer("Treasure Island").getCompletedDate() != null);

        listener.menu("Treasure Island", "Clear progress");

        // Clearing progress must drop the row's Finished label as well as the completed date and
        // the progress on the server.
        Listener.until(() -> !listener.rowTexts("Treasure Island").contains("Finished"));
        assertNull(listener.onServer("Treasure Island").getCompletedDate());
        assertNull(listener.onServer("Treasure Island").getProgress());
    }

    @Test
    public void clearingAnotherBooksProgressLeavesThePlayingBookPlaying() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Garden Walk");

        listener.menu("Treasure Island", "View book details");
        Activity details = listener.app.settle(BookDetailActivity_.class);
        // The option is chosen on the activity directly by its menu id, with no menu view
        // involved.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.clear_progress));

        Listener.until(() -> Screens.texts().contains("Marked as unfinished"));
        // Garden Walk was started before the details screen opened and must still be playing after
        // Treasure Island's progress is cleared.
        assertEquals(PlayerState.PLAYING, listener.player().getState());
    }
}
