/*
 * Tests the bookmark jobs end to end through Listener, which signs up a fresh account on the stub
 * server holding "Treasure Island" and "Garden Walk", and through Screens, which finds, taps and
 * types on what is shown. Bookmarks made "on another device" are written straight to the server
 * with LibraryController before the app is launched, so the app only sees them when it loads the
 * library. Results are checked in two places: on screen, and on the server through bookmarks(),
 * which asks the server again on every call. Listener.until polls with the main looper running,
 * because the app's server calls finish in the background.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import com.solritra.R;
import com.solritra.controller.LibraryController;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.request.DeleteBookmarkRequest;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.activity.SearchBookmarkResultsActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** Jobs 35 and 36: add a bookmark with a note, edit it, list, find and delete bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Listener.end stops the player and its sleep timer, removes every DownloadManager entry and
     * closes the app; without it those timers would keep running into the next test.
     */
    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void aBookmarkWithANoteIsAddedWhileListening() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");
        // One tap of forward moves playback to 30000 ms, the position the new bookmark is expected
        // to carry below.
        listener.control(R.id.forward).performClick();

        addBookmark(listener, "The map");

        // The bookmark reaches the server asynchronously, so this polls the server for up to 10 s.
        Listener.until(() -> bookmarks(listener).size() == 1);
        assertEquals("The map", bookmarks(listener).get(0).getNote());
        assertEquals(30000L, (long) bookmarks(listener).get(0).getPosition());
        // Waits until some view on screen shows the text "1" once the bookmark is saved.
        Listener.until(() -> Screens.texts().contains("1"));
    }

    @Test
    public void theBookmarksAreListedEditedAndDeleted() throws Exception {
        Listener listener = twoBookmarksOpened();
        // The bookmark at 30000 ms in the first chapter is listed as chapter 1 at 00:30.
        assertTrue(Screens.texts().contains("Chapter 1 - 00:30"));

        bookmarkMenu("The map", "Edit note");
        Screens.type(R.id.note, "Long John");
        Screens.click("Save");
        // Waiting for the edited note keeps the delete below from starting before the edit has
        // been applied on screen.
        Listener.until(() -> Screens.withText("Long John") != null);
        bookmarkMenu("Black Dog", "Delete");
        Screens.click("OK");

        // Of the two bookmarks, only the edited one is left on the server.
        Listener.until(() -> bookmarks(listener).size() == 1);
        assertEquals("Long John", bookmarks(listener).get(0).getNote());
    }

    @Test
    public void aBookmarkTheServerFailsToDeleteStaysListed() throws Exception {
        Listener listener = twoBookmarksOpened();
        // Deletes "Black Dog" on the server without the app knowing, so that the app's own delete
        // of it below fails on the server.
        for (Bookmark gone : bookmarks(listener)) {
            if ("Black Dog".equals(gone.getNote())) {
                LibraryController_.getInstance_(RuntimeEnvironment.getApplication()).deleteBookmark(new DeleteBookmarkRequest(gone.getCode()));
            }
        }

        bookmarkMenu("Black Dog", "Delete");
        Screens.click("OK");
        bookmarkMenu("The map", "Delete");
        Screens.click("OK");

        // "The map" is deleted normally while "Black Dog" stays listed, so the screen ends with a
        // count of 1.
        Listener.until(() -> Screens.withText("The map") == null && Screens.texts().contains("1"));
        assertTrue(Screens.withText("Black Dog") != null);
    }

    @Test
    public void aBookWithoutAuthorsIsRatedFromItsBookmarks() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Garden Walk");
        addBookmark(listener, "Birdsong");
        Listener.until(() -> Screens.texts().contains("1"));
        listener.control(R.id.bookmarks).performClick();
        listener.app.settle(BookmarkDetailActivity_.class);
        Listener.until(() -> Screens.withText("Birdsong") != null);

        RatingBar rating = (RatingBar) Screens.withId(R.id.rating);
        // Calls the bar's change listener directly with 4 stars and fromUser true, as a touch on
        // the bar would report it.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4f, true);
        Listener.idle();

        assertTrue(Screens.withId(R.id.rate) != null);
    }

    @Test
    public void allBookmarksOfABookAreFoundAndDeletedFromTheList() throws Exception {
        // withBooks does not launch the app, so the bookmarks saved next are already on the server
        // when the app starts.
        Listener listener = Listener.withBooks();
        onAnotherDevice(listener, "The map", 30000L);
        onAnotherDevice(listener, "Black Dog", 60000L);
        listener.launch();

        // Opens the search results for "Treasure" with the screen's generated intent builder
        // instead of through the search UI.
        SearchBookmarkResultsActivity_.intent(listener.main()).textToSearch("Treasure").start();
        listener.app.settle(SearchBookmarkResultsActivity_.class);
        Listener.until(() -> Screens.withText("Treasure Island") != null);
        // Finishing the search screen brings back the main screen, whose drawer is used next.
        listener.app.top().finish();

        // Drawer position 3 is the bookmarks list.
        listener.drawer(3);
        Listener.until(() -> listener.row("Treasure Island") != null);
        listener.menu("Treasure Island", "Delete all bookmarks");

        Listener.until(() -> bookmarks(listener).isEmpty());
    }

    @Test
    public void theBookmarkLimitIsShown() throws Exception {
        Listener listener = Listener.withBooks();
        // Saves five bookmarks at 1000 to 5000 ms, so the book already has five before the app
        // starts.
        for (int i = 1; i <= 5; i++) {
            onAnotherDevice(listener, "Mark " + i, i * 1000L);
        }
        listener.launch();
        listener.play("Treasure Island");

        addBookmark(listener, "One more");

        Listener.until(() -> Screens.texts().contains("You have reached the maximum number of bookmarks for this audiobook."));
        // The refused sixth bookmark never reaches the server, so the count stays at 5.
        assertEquals(5, bookmarks(listener).size());
    }

    @Test
    public void aBookmarkAddedAndEditedOfflineIsSentOnceBackOnline() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");
        // The device goes offline after the book is already playing, so the add and the edit below
        // are only kept on the device.
        Listener.network(false);

        addBookmark(listener, "The map");
        Listener.until(() -> Screens.texts().contains("1"));
        listener.control(R.id.bookmarks).performClick();
        listener.app.settle(BookmarkDetailActivity_.class);
        Listener.until(() -> Screens.withText("The map") != null);
        bookmarkMenu("The map", "Edit note");
        Screens.type(R.id.note, "Long John");
        Screens.click("Save");
        Listener.until(() -> Screens.withText("Long John") != null);
        // Nothing has reached the server while the device is offline.
        assertTrue(bookmarks(listener).isEmpty());

        Listener.network(true);

        // The add and the edit arrive as one bookmark that carries the edited note.
        Listener.until(() -> bookmarks(listener).size() == 1 && "Long John".equals(bookmarks(listener).get(0).getNote()));
    }

    /** Treasure Island with "The map" and "Black Dog" bookmarked on another device, its bookmarks opened from the drawer's list. */
    private static Listener twoBookmarksOpened() throws Exception {
        // The two bookmarks are at 30000 and 60000 ms in chapter 1.
        Listener listener = Listener.withBooks();
        onAnotherDevice(listener, "The map", 30000L);
        onAnotherDevice(listener, "Black Dog", 60000L);
        listener.launch();

        // Opens the bookmarks list from the drawer, then opens the book's bookmarks by tapping its
        // row.
        listener.drawer(3);
        Listener.until(() -> listener.row("Treasure Island") != null);
        listener.row("Treasure Island").performClick();
        listener.app.settle(BookmarkDetailActivity_.class);
        Listener.until(() -> Screens.withText("The map") != null && Screens.withText("Black Dog") != null);
        return listener;
    }

    private static void addBookmark(Listener listener, String note) {
        // Does not wait for the server, so callers poll afterwards for the bookmark to appear.
        listener.control(R.id.add_bookmark).performClick();
        // Lets the note dialog appear before typing into it.
        Listener.idle();
        Screens.type(R.id.note, note);
        Screens.click("Save");
    }

    /** Opens the menu of the bookmark showing this note and picks the item. */
    private static void bookmarkMenu(String note, String item) {
        // Starts at the view showing the note and climbs through its parents until one of them
        // contains the more button; that ancestor is the bookmark's row.
        View row = Screens.withText(note);
        while (row.findViewById(R.id.more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.more).performClick();
        Listener.idle();
        Screens.click(item);
    }

    /** Treasure Island's bookmarks as the server holds them. */
    private static List<Bookmark> bookmarks(Listener listener) {
        // Asks the server again on each call, so conditions polled by until see fresh data.
        return listener.onServer("Treasure Island").getBookmarkList();
    }

    /** A bookmark in the first chapter of Treasure Island, made while listening on the listener's other device. */
    private static void onAnotherDevice(Listener listener, String note, long position) {
        // Marks the book as currently playing, saves the progress, then saves the bookmark, all
        // through LibraryController and at the same position in the first chapter, as a listening
        // session elsewhere would.
        LibraryAudiobook book = listener.onServer("Treasure Island");
        int chapter = book.getAudiobook().getChapterList().get(0).getCode();
        LibraryController library = LibraryController_.getInstance_(RuntimeEnvironment.getApplication());
        library.setCurrentlyPlayingAudiobook(new SetCurrentlyPlayingAudiobookRequest(book.getCode(), new Date()));
        library.saveProgress(new SaveProgressRequest(position, book.getCode(), new Date(), chapter));
        library.saveBookmark(new SaveBookmarkRequest(position, chapter, note, book.getCode()));
    }
}
