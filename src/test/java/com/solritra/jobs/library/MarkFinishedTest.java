package com.solritra.jobs.library;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        Listener.until(() -> listener.rowTexts("Treasure Island").contains("Finished"));
        Listener.until(() -> Screens.texts().contains("Marked as finished"));
        assertTrue(listener.onServer("Treasure Island").getCompletedDate() != null);

        listener.menu("Treasure Island", "Clear progress");

        Listener.until(() -> !listener.rowTexts("Treasure Island").contains("Finished"));
        assertNull(listener.onServer("Treasure Island").getCompletedDate());
        assertNull(listener.onServer("Treasure Island").getProgress());
    }
}
