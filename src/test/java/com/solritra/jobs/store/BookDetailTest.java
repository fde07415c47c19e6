/*
 * Checks a book's detail screen and the screens it opens. As a guest from the store landing, it
 * covers every detail section, more-by-narrator results, the reviews list and one review in full.
 * As a signed-in member, it covers owned books opened by deep link (more-by lists, publisher list,
 * rating and reviewing) and a book opened from the mini-player. Each test navigates with the
 * Screens helpers and LaunchedApp and compares the texts shown on screen with fixed catalogue
 * data. Where content arrives late, checks go through waitFor, waitUntil or eventually rather than
 * asserting at once.
 */
package com.solritra.jobs.store;

import static com.solritra.jobs.store.Screens.guestInStore;
import static com.solritra.jobs.store.Screens.openLink;
import static com.solritra.jobs.store.Screens.opens;
import static com.solritra.jobs.store.Screens.signIn;
import static com.solritra.jobs.store.Screens.signedIn;
import static com.solritra.jobs.store.Screens.tap;
import static com.solritra.jobs.store.Screens.waitFor;
import static com.solritra.jobs.store.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.request.GetAudiobookRequest;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;
import com.solritra.controller.response.GetAudiobookResponse;
import com.solritra.persistence.model.Audiobook;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.CarouselResultsActivity_;
import com.solritra.view.activity.MoreByResultsActivity_;
import com.solritra.view.activity.MoreReviewsActivity_;
import com.solritra.view.activity.ReviewActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 15-17: a book's details, its reviews, and more by its author, narrator or publisher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BookDetailTest {

    /**
     * Both annotations make every test begin and end with Screens.newProcess.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    @Test
    public void aBookFromAListShowsItsDetailsAndWhatAGuestMayDo() throws Exception {
        LaunchedApp app = guestInStore();
        Screens.openFromLanding(app, "The Time Machine");

        // The sections load one after another: all of them show in the end.
        List<String> parts = Arrays.asList("The Time Machine|Written by H. G. Wells|Narrated by Ada Merriweather|Unabridged|1h 30m|Retail price $14.99|4.4|212 ratings",
                "More by this author|More by this narrator|Add to wish list|Get it free with a trial|Buy for $14.99",
                "RELEASE DATE Mar 05, 2019|Genre Science Fiction|PUBLISHER Lantern Audio|", "A traveller journeys to the year 802,701.",
                "Short and good|Over in an evening.|Gripping|The narration suits the story.|See all reviews",
                "Customers also bought|See all|The Adventures of Sherlock Holmes", "Science Fiction|See all|The War of the Worlds");
        // Each entry of parts is a pipe-joined run of adjacent texts, so it checks order within a
        // run but not between runs. The trailing pipe after the publisher means some text must
        // follow it. The join runs once per poll, so every part is tested against the same
        // snapshot. The second supplier builds the failure message from the current texts.
        Screens.waitUntil(() -> parts.stream().allMatch(String.join("|", app.visibleTexts())::contains), () -> String.join("|", app.visibleTexts()));

        tap(app.top(), "More by this narrator");
        app.settle(MoreByResultsActivity_.class);
        // The narrator's other books are checked as a set of two titles, whatever their order on
        // screen.
        Screens.eventually(Arrays.asList("The Autobiography of Benjamin Franklin", "Treasure Island"), () -> Screens.inAnyOrder(BrowseTest.titles(app)));
    }

    @Test
    public void allReviewsOfABookAndOneInFull() throws Exception {
        LaunchedApp app = guestInStore();
        Screens.openFromLanding(app, "The Time Machine");
        waitFor(app, "See all reviews");

        tap(app.top(), "See all reviews");
        app.settle(MoreReviewsActivity_.class);
        // waitFor returns the texts shown once "Gripping" appears. The first five must be the book
        // title, then the headline and body of each of the two reviews.
        List<String> shown = waitFor(app, "Gripping");
        assertEquals(Arrays.asList("The Time Machine", "Short and good", "Over in an evening.", "Gripping", "The narration suits the story."),
                shown.subList(0, 5));

        tap(app.top(), "Gripping");
        app.settle(ReviewActivity_.class);
        // A single review shows its reviewer, date, headline and body first, in that order.
        assertEquals(Arrays.asList("Maya R.", "Apr 02, 2022", "Gripping", "The narration suits the story."), app.visibleTexts().subList(0, 4));
    }

    @Test
    public void anOwnedBookOpensFromALinkAsTheLibrarysWithMoreFromTheLibrary() throws Exception {
        LaunchedApp app = signedIn("critic@example.com", 3);
        // The deep link to book 1 opens its detail screen. Because this member owns the book, the
        // screen offers "Rate and review".
        openLink(app, "audiobook/1");
        app.settle(BookDetailActivity_.class);

        List<String> shown = waitFor(app, "Rate and review");
        // An owned book's details leave out "More by this author" but still offer "More by this
        // narrator".
        assertFalse(shown.contains("More by this author"));
        // Keeps the detail activity so the publisher link can still be tapped on it after the
        // results screen has come on top.
        Activity detail = app.top();
        tap(detail, "More by this narrator");
        app.settle(MoreByResultsActivity_.class);
        waitFor(app, "The Time Machine");
        Screens.eventually(Arrays.asList("The Autobiography of Benjamin Franklin", "The Time Machine"), () -> BrowseTest.titles(app));

        tap(detail, "PUBLISHER Lantern Audio");
        opens(app, MoreByResultsActivity_.class);
        waitFor(app, "The Adventures of Sherlock Holmes");
        // The publisher list must show these three titles, in this order.
        Screens.eventually(Arrays.asList("The Adventures of Sherlock Holmes", "The Autobiography of Benjamin Franklin", "The Time Machine"), () -> BrowseTest.titles(app));
    }

    @Test
    public void anOwnedBookIsRatedAndReviewedFromItsDetails() throws Exception {
        LaunchedApp app = signedIn("critic@example.com", 3);
        openLink(app, "audiobook/7");
        app.settle(BookDetailActivity_.class);
        waitFor(app, "Rate and review");

        tap(app.top(), "Rate and review");
        // The rating dialog is reached through its fragment tag. Its rating, headline and review
        // fields are filled directly, and save is clicked.
        View dialog = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag("rate_and_review").getView();
        ((RatingBar) dialog.findViewById(R.id.rate)).setRating(4);
        ((EditText) dialog.findViewById(R.id.headline)).setText("Plain and wise");
        ((EditText) dialog.findViewById(R.id.review)).setText("A life told without fuss.");
        dialog.findViewById(R.id.save).performClick();

        String shown = String.join("|", waitFor(app, "Plain and wise"));
        // The new headline and body must come directly after the ratings count and before "See all
        // reviews", so the new review is the first one listed.
        assertTrue(shown, shown.contains("Customer reviews|41 ratings|Plain and wise|A life told without fuss.|See all reviews"));
    }

    @Test
    public void theMiniPlayersBookOpensItsDetails() throws Exception {
        // Listening to Franklin's autobiography was left on another device.
        signIn("critic@example.com");
        // Seeds the currently playing book through the controllers before launch: book 7's
        // libraryAudiobookId, stamped with the current time. The mini-player can then show that
        // book when the app starts.
        Context context = RuntimeEnvironment.getApplication();
        Audiobook franklin = ((GetAudiobookResponse) CatalogController_.getInstance_(context).getAudiobook(new GetAudiobookRequest(7))).getAudiobook();
        LibraryController_.getInstance_(context).setCurrentlyPlayingAudiobook(new SetCurrentlyPlayingAudiobookRequest(franklin.getLibraryAudiobookId(), new Date()));
        LaunchedApp app = LaunchedApp.launch();
        app.settle(MainActivity_.class);
        Screens.drawer(app, "Discover");
        waitFor(app, "See all");
        tap(app.top(), "See all");
        app.settle(CarouselResultsActivity_.class);
        TextView miniPlayer = app.top().findViewById(R.id.book_title_mp);
        // Polls the mini-player's title until it matches the seeded book, and reports the current
        // text if it never does.
        waitUntil(() -> miniPlayer.getText().toString().equals(franklin.getTitle()), () -> "mini-player: " + miniPlayer.getText());

        // The more button is looked up inside player_header, so it is the mini-player's menu that
        // opens, not another more button on the screen.
        app.top().findViewById(R.id.player_header).findViewById(R.id.more).performClick();
        tap(app.top(), "View book details");
        app.settle(BookDetailActivity_.class);
        waitFor(app, "Written by Benjamin Franklin");
        // The detail screen's first visible text must be the seeded book's title.
        assertEquals(franklin.getTitle(), app.visibleTexts().get(0));
    }
}
