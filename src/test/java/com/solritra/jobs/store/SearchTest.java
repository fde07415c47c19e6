/*
 * Tests searching the store and the library from the search view that Screens opens on the top
 * screen. Typing fills the suggestions list, and confirming opens a results screen with a section
 * for each kind: audiobooks, authors, narrators and publishers. Tapping a name in a section opens
 * the books by that name. The paging test adds 60 entries of each kind through ExtraCatalog. It
 * then checks the first results page's caps, and that each kind's own screen loads 50 rows, then
 * the rest on scroll, with no duplicates.
 */
package com.solritra.jobs.store;

import static com.solritra.jobs.store.Screens.confirmSearch;
import static com.solritra.jobs.store.Screens.guestInStore;
import static com.solritra.jobs.store.Screens.opens;
import static com.solritra.jobs.store.Screens.signedIn;
import static com.solritra.jobs.store.Screens.suggestions;
import static com.solritra.jobs.store.Screens.tap;
import static com.solritra.jobs.store.Screens.typeSearch;
import static com.solritra.jobs.store.Screens.waitFor;
import static com.solritra.jobs.store.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.view.activity.MoreByResultsActivity_;
import com.solritra.view.activity.SearchAudiobookResultsActivity_;
import com.solritra.view.activity.SearchAuthorResultsActivity_;
import com.solritra.view.activity.SearchNarratorResultsActivity_;
import com.solritra.view.activity.SearchPublisherResultsActivity_;
import com.solritra.view.activity.SearchResultsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 18: searching the store and the library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchTest {

    /**
     * A fresh process per test also starts each test with an empty search history.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    @Test
    public void aGuestSearchesFromSuggestionsAndHistory() throws Exception {
        LaunchedApp app = guestInStore();
        waitFor(app, "NEW RELEASES");
        // "hol" must suggest only the one matching title, so other titles or names would show as
        // extra entries.
        EditText input = typeSearch(app, "hol");
        waitUntil(() -> suggestions(app).equals(Arrays.asList("The Adventures of Sherlock Holmes")), () -> "suggested: " + suggestions(app));
        // The query is replaced without picking the suggestion, so only "doyle" is confirmed and
        // enters the history.
        input.setText("doyle");
        confirmSearch(input);
        app.settle(SearchResultsActivity_.class);

        // Sorting both sides compares the texts as a multiset: order is ignored but counts still
        // matter. The name appears three times, twice under books and once under authors, and
        // "More" appears once per book.
        Screens.eventually(Screens.inAnyOrder(Arrays.asList("doyle", "Audiobooks", "The Adventures of Sherlock Holmes", "Arthur Conan Doyle", "More",
                "The Hound of the Baskervilles", "Arthur Conan Doyle", "More", "Authors", "Arthur Conan Doyle", "1.0x")), () -> Screens.inAnyOrder(app.visibleTexts()));
        typeSearch(app, "");
        // An empty query shows the history, which in this fresh process holds only the confirmed
        // "doyle".
        waitUntil(() -> suggestions(app).equals(Arrays.asList("doyle")), () -> "history: " + suggestions(app));
        Screens.pass(java.time.Duration.ofSeconds(1));

        // The tap is limited to the Authors section's row because the same name also shows on the
        // book rows, and a search of the whole screen would hit a book first.
        tap(Screens.row(app.top(), "Authors"), "Arthur Conan Doyle");
        app.settle(MoreByResultsActivity_.class);
        waitFor(app, "The Hound of the Baskervilles");
        // Both of the author's books must be listed; sorting ignores the order in which the list
        // loads them.
        Screens.eventually(Arrays.asList("The Adventures of Sherlock Holmes", "The Hound of the Baskervilles"), () -> Screens.inAnyOrder(BrowseTest.titles(app)));
    }

    @Test
    public void inTheLibrarySearchSuggestsAndFindsTheLibrarysRows() throws Exception {
        LaunchedApp app = signedIn("critic@example.com", 3);
        Screens.drawer(app, "My library");
        EditText input = typeSearch(app, "ada");
        // In the library the match comes from a narrator of an owned book, not from the store's
        // catalog.
        waitUntil(() -> suggestions(app).equals(Arrays.asList("Ada Merriweather")), () -> "suggested: " + suggestions(app));
        confirmSearch(input);
        app.settle(SearchResultsActivity_.class);
        waitFor(app, "Narrators");

        tap(Screens.row(app.top(), "Narrators"), "Ada Merriweather");
        app.settle(MoreByResultsActivity_.class);
        waitFor(app, "The Time Machine");
        // Unlike the store results, this list is compared in its exact order.
        Screens.eventually(Arrays.asList("The Autobiography of Benjamin Franklin", "The Time Machine"), () -> BrowseTest.titles(app));
    }

    @Test
    public void aSearchWithoutWordsShowsNothingAndOneWithoutMatchesSaysSo() throws Exception {
        LaunchedApp app = guestInStore();
        // An empty query is still confirmed and opens the results screen.
        confirmSearch(typeSearch(app, ""));
        app.settle(SearchResultsActivity_.class);
        // The real sleep and the app-time pass give any server answer time to arrive. Seeing only
        // "1.0x" afterwards proves that no section or message was drawn.
        Thread.sleep(1000);
        Screens.pass(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList("1.0x"), app.visibleTexts());

        confirmSearch(typeSearch(app, "zebra"));
        // The second search runs from the results screen itself. waitFor returns the whole visible
        // text: the echoed query, the message and "1.0x".
        assertEquals(Arrays.asList("zebra", "No results found.", "1.0x"), waitFor(app, "No results found."));
    }

    /** The search screens each ask for their own kind's page: 3 of each kind and 12 books on the first, 50 a page on the others. */
    @Test
    public void eachSearchScreenGetsItsOwnPageOfResults() throws Exception {
        // try-with-resources removes the added entries even when an assertion inside fails, so
        // other tests see the seeded catalog only.
        try (ExtraCatalog extra = new ExtraCatalog()) {
            LaunchedApp app = guestInStore();
            // "quill" matches all 60 added books, authors, narrators and publishers.
            confirmSearch(typeSearch(app, "quill"));
            app.settle(SearchResultsActivity_.class);
            waitFor(app, "Quill Letter 1");
            RecyclerView sections = app.top().findViewById(R.id.list);
            // Although 60 of each kind exist, the first page caps books at 12 and each other kind
            // at 3.
            assertEquals(Arrays.asList(12, 3, 3, 3), Arrays.asList(entries(sections, 0), entries(sections, 1), entries(sections, 2), entries(sections, 3)));

            Object[][] screens = {{"Audiobooks", SearchAudiobookResultsActivity_.class}, {"Authors", SearchAuthorResultsActivity_.class},
                    {"Narrators", SearchNarratorResultsActivity_.class}, {"Publishers", SearchPublisherResultsActivity_.class}};
            for (int section = 0; section < screens.length; section++) {
                Object[] screen = screens[section];
                // The section must be scrolled to and laid out (pass of zero) before its view
                // holder exists to be clicked.
                sections.scrollToPosition(section);
                Screens.pass(java.time.Duration.ZERO);
                sections.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.more).performClick();
                opens(app, (Class<? extends Activity>) screen[1]);
                RecyclerView list = app.top().findViewById(R.id.list);
                // The first page loaded must hold at least 50 rows before scrolling asks for more.
                waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 50, () -> screen[0] + " shows none");
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // Scrolling to the last row loads the next page, which brings the total to exactly
                // 60; for example, 50 plus 10.
                waitUntil(() -> list.getAdapter().getItemCount() == ExtraCatalog.COUNT, () -> screen[0] + " after scrolling: " + list.getAdapter().getItemCount());
                // Lets any further page request run out, so a late load would show up as extra or
                // repeated rows.
                Thread.sleep(500);
                Screens.pass(java.time.Duration.ofSeconds(1));
                Set<String> names = new HashSet<>();
                // Only rows near the visible area have view holders, so each position is scrolled
                // to before it is read. Sixty distinct names prove that no page repeated or
                // skipped an entry.
                for (int i = 0; i < ExtraCatalog.COUNT; i++) {
                    list.scrollToPosition(i);
                    Screens.pass(java.time.Duration.ZERO);
                    names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(
                            screen[0].equals("Audiobooks") ? R.id.title : R.id.name)).getText().toString());
                }
                assertEquals(screen[0] + " " + names, ExtraCatalog.COUNT, names.size());
                // Finishing returns to the results screen, whose sections list is reused for the
                // next kind.
                app.top().finish();
            }
        }
    }

    /** The number of entries a section of the search results lists. */
    private static int entries(RecyclerView sections, int position) {
        // Scrolling and a zero-time pass bind the section so that its view holder, and the nested
        // list counted below, exist.
        sections.scrollToPosition(position);
        Screens.pass(java.time.Duration.ZERO);
        return ((RecyclerView) sections.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.elements)).getAdapter().getItemCount();
    }
}
