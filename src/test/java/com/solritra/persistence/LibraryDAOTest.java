/*
 * Checks the library and search DAOs against a fixed data set that each test's @Before saves
 * through the models' save(). The set has three audiobooks with distinct runtimes, update dates
 * and provider types, author and narrator links, one chapter with progress, three library entries,
 * and two bookmarks, one of them marked for deletion. The expected lists in the tests follow from
 * those values. Small helpers build the models; entry() leaves saving to the caller, so that extra
 * fields can be set first.
 */
package com.solritra.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.enumeration.LibraryFilterType;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.Publisher;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The app's DAOs on the database that the application's start opens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDAOTest {

    /**
     * The DAO and the saved models are kept in fields, so that tests can query by their ids and
     * pass them back to the DAO.
     */
    private LibraryDAO libraryDAO;
    private Author tolkien;
    private Author rand;
    private Narrator narrator;
    private Publisher publisher;
    private LibraryAudiobook hobbit;

    @Before
    public void saveLibrary() {
        libraryDAO = LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication());
        // named() sets the code and name on a Publisher, and on anything else it casts to
        // Narrator; any other type would throw ClassCastException.
        publisher = named(new Publisher(), 1, "Allen");
        publisher.save();
        tolkien = new Author();
        tolkien.setCode(1);
        tolkien.setName("J. R. R. Tolkien");
        tolkien.save();
        rand = new Author();
        rand.setCode(2);
        rand.setName("Ayn Rand");
        rand.save();
        narrator = named(new Narrator(), 1, "Rob Inglis");
        narrator.save();

        // The runtimes set the LENGTH order: Anthem 10000, Ivanhoe 20000, The Hobbit 40000. Anthem
        // is the only book with ProviderType.USER.
        Audiobook theHobbit = book(1, "The Hobbit", 40000, ProviderType.FINDAWAY, publisher);
        Audiobook anthem = book(2, "Anthem", 10000, ProviderType.USER, null);
        Audiobook ivanhoe = book(3, "Ivanhoe", 20000, ProviderType.FINDAWAY, null);
        new AuthorAudiobook(tolkien, theHobbit).save();
        new AuthorAudiobook(rand, anthem).save();
        new NarratorAudiobook(narrator, theHobbit).save();

        Chapter chapter = new Chapter();
        chapter.setCode(100);
        chapter.setChapterNumber(1);
        chapter.setPartNumber(1);
        chapter.setAudiobook(theHobbit);
        chapter.save();
        Progress progress = new Progress();
        progress.setCode(7);
        progress.setChapter(chapter);
        progress.setPosition(5000L);
        progress.save();

        // Update dates 3, 1 and 2 give the RECENT order The Hobbit, Ivanhoe, Anthem. Only The
        // Hobbit has a first-play and a completion date, which makes it the one COMPLETED entry
        // and leaves the other two UNFINISHED and UNPLAYED.
        hobbit = entry(11, theHobbit, DownloadStatus.DOWNLOADED, 3);
        hobbit.setProgress(progress);
        hobbit.setFirstPlayDate(new Date(1000));
        hobbit.setCompletedDate(new Date(2000));
        hobbit.save();
        entry(12, anthem, DownloadStatus.NOT_DOWNLOADED, 1).save();
        entry(13, ivanhoe, DownloadStatus.NOT_DOWNLOADED, 2).save();

        // Bookmark 200 has no action, while 201 on Anthem is marked ACTION_DELETE, so The Hobbit
        // is the only entry with a visible bookmark.
        bookmark(200, theHobbit, chapter, null);
        bookmark(201, anthem, chapter, ActionType.ACTION_DELETE);
    }

    @Test
    public void libraryIsFilteredAndSortedByTheQueryRules() {
        // The expected title order puts "The Hobbit" between "Anthem" and "Ivanhoe", so it is not
        // the plain string order of the stored titles.
        assertEquals(Arrays.asList("Anthem", "The Hobbit", "Ivanhoe"), titles(LibrarySortType.TITLE, LibraryFilterType.ALL));
        assertEquals(Arrays.asList("The Hobbit", "Ivanhoe", "Anthem"), titles(LibrarySortType.RECENT, LibraryFilterType.ALL));
        assertEquals(Arrays.asList("Anthem", "Ivanhoe", "The Hobbit"), titles(LibrarySortType.LENGTH, LibraryFilterType.ALL));
        assertEquals(Arrays.asList("The Hobbit"), titles(LibrarySortType.TITLE, LibraryFilterType.COMPLETED));
        assertEquals(Arrays.asList("Anthem", "Ivanhoe"), titles(LibrarySortType.TITLE, LibraryFilterType.UNFINISHED));
        assertEquals(Arrays.asList("Anthem", "Ivanhoe"), titles(LibrarySortType.TITLE, LibraryFilterType.UNPLAYED));
        assertEquals(Arrays.asList("The Hobbit"), titles(LibrarySortType.TITLE, LibraryFilterType.DOWNLOADED));
        // UPLOADED keeps only Anthem, the book whose provider type is USER.
        assertEquals(Arrays.asList("Anthem"), titles(LibrarySortType.TITLE, LibraryFilterType.UPLOADED));
        // A DOWNLOADED status narrows the list to The Hobbit's entry alone, while titles() passes
        // null and gets all three entries.
        assertEquals(1, libraryDAO.getLibraryAudiobooks(DownloadStatus.DOWNLOADED, false, LibrarySortType.TITLE, LibraryFilterType.ALL).size());

        // The entry is fetched by code 11, and its progress and that progress's chapter come back
        // with their saved values.
        LibraryAudiobook stored = libraryDAO.get(LibraryAudiobook.class, 11);
        assertEquals(Long.valueOf(5000), stored.getProgress().getPosition());
        assertEquals(Integer.valueOf(100), stored.getProgress().getChapter().getCode());
        assertEquals("The Hobbit", libraryDAO.getLibraryAudiobook(stored.getAudiobook().getId()).getAudiobook().getTitle());
    }

    @Test
    public void booksAreFoundByAuthorNarratorPublisherAndTitle() {
        assertEquals(Arrays.asList("The Hobbit"), bookTitles(libraryDAO.getAudiobooksByAuthor(tolkien.getId(), false)));
        // With true the Tolkien search still finds The Hobbit, but Rand's Anthem and the "nth"
        // match are dropped. In this data, true leaves out Anthem.
        assertEquals(Arrays.asList("The Hobbit"), bookTitles(libraryDAO.getAudiobooksByAuthor(tolkien.getId(), true)));
        assertTrue(libraryDAO.getAudiobooksByAuthor(rand.getId(), true).isEmpty());
        assertEquals(Arrays.asList("The Hobbit"), bookTitles(libraryDAO.getAudiobooksByNarrator(narrator.getId(), false)));
        assertEquals(Arrays.asList("The Hobbit"), bookTitles(libraryDAO.getAudiobooksByPublisher(publisher.getId(), false)));
        assertEquals(Arrays.asList("Anthem"), bookTitles(libraryDAO.getAudiobooks("nth", 0, 10, false)));
        assertTrue(libraryDAO.getAudiobooks("nth", 0, 10, true).isEmpty());

        // "olk" is a part of Tolkien's name and of no other author's, so exactly one author
        // matches.
        List<Author> authors = libraryDAO.get(Author.class, "olk", 0, 3);
        assertEquals(1, authors.size());
        assertEquals("J. R. R. Tolkien", authors.get(0).getName());
    }

    @Test
    public void bookmarksMarkedForDeletionAreHiddenAndDeleteAllRemovesTheRest() {
        List<LibraryAudiobook> withBookmarks = libraryDAO.getAudiobooksWithBookmarks(false, LibrarySortType.TITLE, LibraryFilterType.ALL);
        assertEquals(1, withBookmarks.size());
        assertEquals(Integer.valueOf(11), withBookmarks.get(0).getCode());

        // Once bookmark 200 is deleted, no visible bookmark is left: 201 was already hidden.
        libraryDAO.deleteAllBookmarks(hobbit);
        assertTrue(libraryDAO.getAudiobooksWithBookmarks(false, LibrarySortType.TITLE, LibraryFilterType.ALL).isEmpty());
    }

    @Test
    public void searchHistoryKeepsOneOfEachQueryNewestFirst() {
        SearchDAO searchDAO = SearchDAO_.getInstance_(RuntimeEnvironment.getApplication());
        searchDAO.addSearchQuery("hobbit");
        searchDAO.addSearchQuery("tolkien");
        // The repeated query is stored once, so the history holds two entries. The filter "obb"
        // matches only hobbit.
        searchDAO.addSearchQuery("hobbit");

        assertEquals(Arrays.asList("tolkien", "hobbit"), searchDAO.getSearchHistory(""));
        assertEquals(Arrays.asList("hobbit"), searchDAO.getSearchHistory("obb"));
    }

    @Test
    public void clearUserDataRemovesTheUserAndTheLibrary() {
        User user = new User();
        user.setEmail("reader@example.com");
        user.save();
        assertEquals("reader@example.com", libraryDAO.getUser().getEmail());

        // Clearing must remove the user and also the library entries, authors and bookmarks saved
        // in @Before.
        libraryDAO.clearUserData();

        assertNull(libraryDAO.getUser());
        assertEquals(0, libraryDAO.getCount(LibraryAudiobook.class));
        assertEquals(0, libraryDAO.getCount(Author.class));
        assertEquals(0, libraryDAO.getCount(Bookmark.class));
    }

    private List<String> titles(LibrarySortType sort, LibraryFilterType filter) {
        List<String> titles = new ArrayList<>();
        // A null download status applies no download filter, so all three entries are listed.
        for (LibraryAudiobook entry : libraryDAO.getLibraryAudiobooks(null, false, sort, filter)) {
            titles.add(entry.getAudiobook().getTitle());
        }
        return titles;
    }

    private static List<String> bookTitles(List<Audiobook> books) {
        List<String> titles = new ArrayList<>();
        for (Audiobook book : books) {
            titles.add(book.getTitle());
        }
        return titles;
    }

    private static <T> T named(T model, int code, String name) {
        if (model instanceof Publisher) {
            ((Publisher) model).setCode(code);
            ((Publisher) model).setName(name);
        } else {
            ((Narrator) model).setCode(code);
            ((Narrator) model).setName(name);
        }
        return model;
    }

    /**
     * The book is saved before it is returned, so that the links, chapter and entries built next
     * can point at a stored row.
     */
    private static Audiobook book(int code, String title, int runtime, ProviderType type, Publisher publisher) {
        Audiobook book = new Audiobook();
        book.setCode(code);
        book.setTitle(title);
        book.setRuntime(runtime);
        book.setProviderType(type);
        book.setPublisher(publisher);
        book.save();
        return book;
    }

    /**
     * Left unsaved, so that the caller can add progress or dates before calling save().
     */
    private static LibraryAudiobook entry(int code, Audiobook book, DownloadStatus status, long updated) {
        LibraryAudiobook entry = new LibraryAudiobook();
        entry.setCode(code);
        entry.setAudiobook(book);
        entry.setDownloadStatus(status);
        entry.setUpdateDate(new Date(updated));
        return entry;
    }

    private static void bookmark(int code, Audiobook book, Chapter chapter, ActionType action) {
        Bookmark bookmark = new Bookmark();
        bookmark.setCode(code);
        bookmark.setAudiobook(book);
        bookmark.setChapter(chapter);
        // Every bookmark gets the same position; a null action means the bookmark is not marked
        // for deletion.
        bookmark.setPosition(1000L);
        bookmark.setActionType(action);
        bookmark.save();
    }
}
