/*
 * Tests the store's error and edge paths: a link to a book that does not exist, links without a
 * book number, and the buy options for an account with a credit but no plan. It also covers the
 * store with no network, and a category list that must page. Links go through Screens.openLink,
 * which resolves the site's address to an activity of the app the way the system would. The paging
 * test relies on ExtraCatalog's 60 added Biography books and expects them in the Nonfiction
 * category beside one seeded book.
 */
package com.solritra.jobs.store;

import static com.solritra.jobs.store.Screens.guestInStore;
import static com.solritra.jobs.store.Screens.openLink;
import static com.solritra.jobs.store.Screens.signedIn;
import static com.solritra.jobs.store.Screens.tap;
import static com.solritra.jobs.store.Screens.waitFor;
import static com.solritra.jobs.store.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.CarouselResultsActivity_;
import com.solritra.view.activity.DeepLinkActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules and error paths the store jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StoreRulesTest {

    @Before
    @After
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    @Test
    public void aBookTheCatalogDoesNotHaveShowsAnError() throws Exception {
        LaunchedApp app = guestInStore();
        // Book 999 is not in the catalog; the details screen still opens and shows only the
        // generic error.
        openLink(app, "audiobook/999");
        app.settle(BookDetailActivity_.class);

        waitFor(app, "An unexpected error occurred. Please try again.");
    }

    @Test
    public void aBookLinkWithoutANumberOpensNothing() throws Exception {
        LaunchedApp app = guestInStore();
        for (String link : Arrays.asList("audiobook", "audiobook/treasure-island")) {
            openLink(app, link);
            // The deep-link screen must finish itself without opening any other screen, both for a
            // missing number and for a non-numeric one.
            app.settle(null);
            assertTrue(link, app.top() instanceof DeepLinkActivity_ && app.top().isFinishing());
        }
    }

    @Test
    public void aCreditLeftWithoutAPlanIsOfferedBesideTheTrialAndThePrice() throws Exception {
        LaunchedApp app = signedIn("critic@example.com", 3);
        openLink(app, "audiobook/3");
        app.settle(BookDetailActivity_.class);

        // Joining the texts with "|" lets the check below require the four offers in this exact
        // order, next to each other.
        String shown = String.join("|", waitFor(app, "Buy with a credit"));
        assertTrue(shown, shown.contains("Add to wish list|Get it free with a trial|Buy for $17.99|Buy with a credit|Book details"));
    }

    @Test
    public void offlineTheStoreShowsNoSectionsAndItsSearchSaysSo() throws Exception {
        // With no active network the app sees itself offline; this is set before launch, so the
        // store never loads.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LaunchedApp app = guestInStore();
        waitFor(app, "Browse");
        Screens.pass(java.time.Duration.ofSeconds(5));
        // After five seconds only the tab labels and "1.0x" remain, meaning no section was drawn.
        assertEquals(Arrays.asList("Discover", "Browse", "Categories", "Explore", "1.0x"), app.visibleTexts());

        shadowOf(app.top()).clickMenuItem(R.id.action_search);
        waitFor(app, "The store is not available offline.");
        // Offline, the search shows its message instead of opening the search view.
        assertTrue(app.top().findViewById(R.id.search_view).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aLongListLoadsItsNextPageOnScroll() throws Exception {
        try (ExtraCatalog extra = new ExtraCatalog()) {
            LaunchedApp app = guestInStore();
            ((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(1);
            waitFor(app, "Nonfiction");
            tap(app.top(), "Nonfiction");
            app.settle(CarouselResultsActivity_.class);
            RecyclerView list = app.top().findViewById(R.id.list);
            waitFor(app, "The Autobiography of Benjamin Franklin");

            // The 60 added books plus one seeded book all belong to this category.
            int books = ExtraCatalog.COUNT + 1;
            // Each scroll to the last row asks for the next page; three rounds are enough to load
            // all 61.
            for (int seen = 0; seen < 3; seen++) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                Screens.pass(java.time.Duration.ofMillis(500));
                Thread.sleep(300);
            }
            // The adapter holds one row more than the books, and titles are read from position 1,
            // so position 0 holds no book title.
            waitUntil(() -> list.getAdapter().getItemCount() == books + 1, () -> "rows: " + list.getAdapter().getItemCount());
            Set<String> titles = new HashSet<>();
            for (int i = 1; i <= books; i++) {
                list.scrollToPosition(i);
                Screens.pass(java.time.Duration.ZERO);
                titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
            }
            // 61 distinct titles show that paging neither repeated nor dropped a book.
            assertEquals(books, titles.size());
        }
    }
}
