/*
 * Drives the app through the Screens helpers to test playing a book's sample and using the wish
 * list, as a guest and as a signed-in account. The sample test collects every shadow media player
 * as it is created and registers the served audio's length before any tap, so each player can
 * start on the sample's address. It then follows the first player from a landing card and the
 * second from the book's details into the mini player. The wish-list tests add and remove books
 * from list rows and from the details screen, and check that a guest who wishes is sent to sign
 * up.
 */
package com.solritra.jobs.store;

import static com.solritra.jobs.store.Screens.eventually;
import static com.solritra.jobs.store.Screens.guestInStore;
import static com.solritra.jobs.store.Screens.pass;
import static com.solritra.jobs.store.Screens.row;
import static com.solritra.jobs.store.Screens.signedIn;
import static com.solritra.jobs.store.Screens.tap;
import static com.solritra.jobs.store.Screens.waitFor;
import static com.solritra.jobs.store.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ImageView;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.request.GetAudiobookRequest;
import com.solritra.controller.response.GetAudiobookResponse;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.SignUpActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 19 and 20: a book's sample, and the wish list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SampleAndWishListTest {

    /**
     * Runs both before and after each test, so every test starts in a fresh process and ends this
     * device's server session for whatever runs next.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        Screens.newProcess();
    }

    @Test
    public void aSamplePlaysFromALandingCardAndTheBookAndTheMiniPlayerFollowsIt() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are added in creation order, so index 0 is the landing card's player and index 1
        // the details screen's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LaunchedApp app = guestInStore();
        // The player is told of the audio that the server serves at the sample's address it gives with the book.
        String sample = ((GetAudiobookResponse) CatalogController_.getInstance_(app.top()).getAudiobook(new GetAudiobookRequest(1))).getAudiobook().getProviderSampleUrl();
        // Registered before any tap, so a player given this address already has a known length
        // when it is asked to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), served(sample));

        Screens.landing(app, "The Time Machine");
        row(app.top(), "The Time Machine").findViewById(R.id.play).performClick();
        // The sample lasts two seconds, so it is looked at while it plays.
        eventually(State.STARTED, () -> players.isEmpty() ? null : players.get(0).getState());
        // Confirms that the card played the same address the catalog gave for book 1, not some
        // other source.
        assertEquals(Uri.parse(sample), players.get(0).getSourceUri());

        Screens.openFromLanding(app, "The Time Machine");
        // The price label shows that the details screen has loaded before its sample button is
        // tapped.
        waitFor(app, "Buy for $14.99");
        // The player takes a sample's tap only a second after the last sample started.
        Thread.sleep(1000);
        app.top().findViewById(R.id.play_sample_button).performClick();
        eventually(State.STARTED, () -> players.size() < 2 ? null : players.get(1).getState());
        // Exactly two players means the details tap made one new player and the card's tap made no
        // second one.
        assertEquals(2, players.size());
        assertEquals("The Time Machine", ((android.widget.TextView) app.top().findViewById(R.id.book_title_mp)).getText().toString());
        ImageView playPause = app.top().findViewById(R.id.play_pause_mp);
        // The pause icon on the mini player is how the screen shows that the sample is playing.
        eventually(R.drawable.ic_miniplayer_pause_wht, () -> shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        // Two seconds of app time let the pause reach the player and the icon change before both
        // are checked.
        pass(Duration.ofSeconds(2));
        assertEquals(State.PAUSED, players.get(1).getState());
        assertEquals(R.drawable.ic_miniplayer_play_wht, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    /** The length of the WAV audio served at the address, as a player finds it; fails when no audio is served there. */
    private static MediaInfo served(String address) throws Exception {
        // The same GET a player would make; a status other than 200 or a type other than audio/wav
        // fails the test here.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("audio/wav", connection.getContentType());
        ByteBuffer wav;
        try (InputStream in = connection.getInputStream()) {
            // WAV header integers are little-endian, so the buffer must be ordered that way before
            // reading the offsets. The length below is computed as a long through 1000L so large
            // data sizes cannot overflow an int. For example, 88200 data bytes at 44100 bytes per
            // second give 88200 * 1000 / 44100 = 2000 ms.
            wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
        // A PCM WAV: bytes per second at offset 28, the data's size at 40.
        return new MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
    }

    @Test
    public void booksGoOnAndOffTheWishListFromListsAndTheirDetails() throws Exception {
        // The account owns 3 books, and signedIn waits until the local library holds all 3 before
        // returning.
        LaunchedApp app = signedIn("critic@example.com", 3);
        Screens.drawer(app, "Discover");
        waitFor(app, "GREAT FIRST LISTENS");
        for (String title : Arrays.asList("Treasure Island", "The Hound of the Baskervilles")) {
            waitFor(app, title);
            // Each book is added through its row's overflow menu, and the confirmation message is
            // awaited before the next book.
            row(app.top(), title).findViewById(R.id.more).performClick();
            tap(app.top(), "Add to wish list");
            waitFor(app, "Added to your wish list");
        }

        Screens.drawer(app, "Wish list");
        waitUntil(() -> BrowseTest.titles(app).size() == 2, () -> "listed: " + BrowseTest.titles(app));
        // The order is asserted exactly, so a change in how the wish list sorts its rows fails
        // here.
        assertEquals(Arrays.asList("The Hound of the Baskervilles", "Treasure Island"), BrowseTest.titles(app));
        row(app.top(), "Treasure Island").findViewById(R.id.more).performClick();
        tap(app.top(), "Remove from wish list");
        // Removing from the wish list's own row must take the book off that list without a reload
        // being forced.
        waitUntil(() -> BrowseTest.titles(app).equals(Arrays.asList("The Hound of the Baskervilles")), () -> "listed: " + BrowseTest.titles(app));

        // The remaining book's details screen must show it as already wished.
        tap(app.top(), "The Hound of the Baskervilles");
        app.settle(BookDetailActivity_.class);
        waitFor(app, "Remove from wish list");
        // Each tap flips the button's label, so the awaited label confirms that the server
        // answered. The last removal leaves neither book on the wish list.
        tap(app.top(), "Remove from wish list");
        waitFor(app, "Add to wish list");
        tap(app.top(), "Add to wish list");
        waitFor(app, "Remove from wish list");
        tap(app.top(), "Remove from wish list");
        waitFor(app, "Add to wish list");
    }

    @Test
    public void aGuestWhoWishesIsAskedToSignUp() throws Exception {
        LaunchedApp app = guestInStore();
        Screens.openFromLanding(app, "The Time Machine");
        waitFor(app, "Add to wish list");

        // A guest has no account to hold a wish list, so the tap must lead to the sign-up screen.
        tap(app.top(), "Add to wish list");
        app.settle(SignUpActivity_.class);
        // A non-empty screen shows that sign-up actually drew its content rather than opening
        // blank.
        assertFalse(app.visibleTexts().isEmpty());
    }
}
