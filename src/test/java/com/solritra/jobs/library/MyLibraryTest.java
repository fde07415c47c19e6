/*
 * Checks the library's main list in three ways: a book the server records as currently playing
 * heads it under Now playing, the filter spinner hides the other books and brings them back, and a
 * listener with no books gets a getting-started prompt with featured titles.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** Job 29: my library. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void theLibraryShowsThePlayingBookFirstAndTheOthersFiltered() throws Exception {
        Listener listener = Listener.withBooks();
        // The book was last played on another device.
        LibraryController_.getInstance_(RuntimeEnvironment.getApplication()).setCurrentlyPlayingAudiobook(
                new SetCurrentlyPlayingAudiobookRequest(listener.onServer("Treasure Island").getCode(), new Date()));
        // The app launches only after the server records the playing book, so it sees that book on
        // start.
        listener.launch();
        Listener.until(() -> Screens.texts().contains("Now playing"));
        List<String> texts = Screens.texts();
        // On screen the order must be Now playing, then Treasure Island, then Garden Walk.
        assertTrue(texts.indexOf("Now playing") < texts.indexOf("Treasure Island"));
        assertTrue(texts.indexOf("Treasure Island") < texts.indexOf("Garden Walk"));
        // The title is shown, yet no ordinary row is found for it: the playing book is not
        // repeated among the list's rows.
        assertNull(listener.row("Treasure Island"));

        // The sort and filter head the list, above the first book.
        ((RecyclerView) listener.main().findViewById(R.id.list)).scrollToPosition(0);
        // Lets the scroll finish so that the spinner at the head of the list is laid out before it
        // is used.
        Listener.idle();
        ((Spinner) listener.main().findViewById(R.id.filter)).setSelection(3);
        // Selection 3 must hide Garden Walk and selection 5 must bring it back, so this depends on
        // the spinner's item order.
        Listener.until(() -> listener.row("Garden Walk") == null);
        ((Spinner) listener.main().findViewById(R.id.filter)).setSelection(5);
        Listener.until(() -> listener.row("Garden Walk") != null);
    }

    @Test
    public void aListenerInTheUsWithoutBooksIsOfferedFeaturedBooks() throws Exception {
        Listener listener = Listener.withoutBooks();
        listener.launch();

        Listener.until(() -> Screens.texts().contains("Get started with your first audiobook"));
        assertTrue(Screens.texts().contains("Treasure Island"));
    }
}
