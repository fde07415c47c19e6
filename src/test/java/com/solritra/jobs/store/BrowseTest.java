/*
 * Checks the store's browsing screens as a guest, with Screens.newProcess run before and after
 * each test. It covers the landing sections and the daily-deal countdown, a genre's full list with
 * its subgenre choices, filtering and sorting that list, and how closing the store affects the
 * count of running timers. Static helpers read state off the screen: the titles of the current
 * full list, the countdown in seconds, and the number of java.util.Timer threads. titles and
 * showsTitles are package-visible so that BookDetailTest can reuse titles.
 */
package com.solritra.jobs.store;

import static com.solritra.jobs.store.Screens.guestInStore;
import static com.solritra.jobs.store.Screens.pass;
import static com.solritra.jobs.store.Screens.tap;
import static com.solritra.jobs.store.Screens.waitFor;
import static com.solritra.jobs.store.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.persistence.model.Genre;
import com.solritra.view.activity.CarouselResultsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 12-14: the store's landing sections, its genres and the full lists behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrowseTest {

    @Before
    @After
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    /**
     * Both a containment check and a size check use this list, so the genre's list must hold
     * exactly these six titles, in any order.
     */
    private static final List<String> FICTION_TITLES = Arrays.asList("The Time Machine", "The War of the Worlds", "Pride and Prejudice",
            "Treasure Island", "The Adventures of Sherlock Holmes", "The Hound of the Baskervilles");

    @Test
    public void aGuestBrowsesTheSectionsAndTheDailyDealCountsDown() throws Exception {
        LaunchedApp app = guestInStore();

        List<String> shown = waitFor(app, "Deal ends in");
        String all = String.join("|", shown);
        assertTrue(all, all.contains("Meet the") && all.contains("Just released") && all.contains("NEW RELEASES|See all|The Hound of the Baskervilles"));
        // The deal row must show the old and new price, then the label, then the countdown.
        assertTrue(all, all.contains("$12.99 $3.99|Daily deal|Deal ends in|"));
        int left = secondsLeft(shown);
        // Sleeping 2.1 seconds of wall-clock time lets at least two whole seconds pass. A
        // countdown driven by real time must then read strictly less.
        Thread.sleep(2100);
        pass(Duration.ZERO);
        assertTrue(secondsLeft(app.visibleTexts()) < left);

        tap(app.top(), "See all");
        app.settle(CarouselResultsActivity_.class);
        shown = waitFor(app, "The Autobiography of Benjamin Franklin");
        // The full list opens with its heading, the genre filter and the sort choice, in that
        // order.
        assertEquals(Arrays.asList("New releases", "All genres", "Release date"), shown.subList(0, 3));
        Screens.eventually(Arrays.asList("The Hound of the Baskervilles", "The Adventures of Sherlock Holmes", "The War of the Worlds",
                "The Time Machine", "Pride and Prejudice", "Treasure Island", "The Autobiography of Benjamin Franklin"), () -> titles(app));
    }

    @Test
    public void aGenreOpensWithItsSubgenresAndBooks() throws Exception {
        LaunchedApp app = guestInStore();
        ((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(app, "Fiction");

        tap(app.top(), "Fiction");
        app.settle(CarouselResultsActivity_.class);
        waitFor(app, "The Hound of the Baskervilles");

        assertEquals("Fiction", app.visibleTexts().get(0));
        assertTrue(titles(app).containsAll(FICTION_TITLES));
        assertEquals(FICTION_TITLES.size(), titles(app).size());
        Spinner subgenres = app.top().findViewById(R.id.filter);
        List<String> names = new ArrayList<>();
        // Reads the spinner adapter's items directly, so every subgenre is counted, not just the
        // shown one. The first item is the "All subgenres" entry.
        for (int i = 0; i < subgenres.getAdapter().getCount(); i++) {
            names.add(((Genre) subgenres.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("All subgenres", "Science Fiction", "Romance", "Adventure", "Mystery"), names);
    }

    @Test
    public void aFullListIsFilteredAndSorted() throws Exception {
        LaunchedApp app = guestInStore();
        ((ViewPager) app.top().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(app, "Fiction");
        tap(app.top(), "Fiction");
        app.settle(CarouselResultsActivity_.class);
        waitFor(app, "The Hound of the Baskervilles");

        ((CheckBox) app.top().findViewById(R.id.on_sale_filter)).performClick();
        // With on-sale checked, only one fiction title remains.
        showsTitles(app, "The War of the Worlds");

        ((CheckBox) app.top().findViewById(R.id.on_sale_filter)).performClick();
        ((Spinner) app.top().findViewById(R.id.sort)).setSelection(0);
        showsTitles(app, "Pride and Prejudice", "The Adventures of Sherlock Holmes", "The Hound of the Baskervilles",
                "The Time Machine", "The War of the Worlds", "Treasure Island");
    }

    @Test
    public void closingTheStoreEndsTheTimersOfItsTwoShowcases() throws Exception {
        LaunchedApp app = guestInStore();
        waitFor(app, "Deal ends in");
        int running = timers();

        app.close();

        // Exactly two fewer timer threads must be alive after closing. Polling allows for threads
        // that end some time after the close.
        waitUntil(() -> timers() == running - 2, () -> timers() + " of " + running + " timers still run");
    }

    /** The live threads of java.util.Timer. */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default. Every such
            // thread in the JVM counts, so only the difference between two counts is meaningful.
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    static void showsTitles(LaunchedApp app, String... expected) throws Exception {
        // Compares the shown titles with the expected ones as equal lists, so both order and count
        // must match.
        waitUntil(() -> titles(app).equals(Arrays.asList(expected)), () -> "shown: " + titles(app));
    }

    /** The countdown's hh:mm:ss in seconds. */
    private static int secondsLeft(List<String> shown) {
        // The countdown is the text right after its label. Without the label, indexOf gives -1,
        // this reads the first text instead, and the pattern check below fails on it.
        String countdown = shown.get(shown.indexOf("Deal ends in") + 1);
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] parts = countdown.split(":");
        // For example, "01:02:03" gives 3600 + 120 + 3 = 3723.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** The book titles of the full list, in order. */
    static List<String> titles(LaunchedApp app) {
        RecyclerView list = app.top().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Only the RecyclerView's attached child rows are read, so titles scrolled out of view are
        // not counted. Rows without a title view, or with a hidden one, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
