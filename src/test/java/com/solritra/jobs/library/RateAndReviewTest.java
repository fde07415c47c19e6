/*
 * Checks that a review written from a book's menu reaches the server with its rating, headline and
 * body. It also checks that a review written from the player's menu while offline is held back and
 * sent once the network returns. The review helper fills the rating bar and both fields of the
 * shown form, then saves it.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.RatingBar;

import com.solritra.R;
import com.solritra.persistence.model.Review;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: rate and review a book. */
@RunWith(RobolectricTestRunner.class)
public class RateAndReviewTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void aReviewIsSentFromTheBooksMenu() throws Exception {
        Listener listener = Listener.launched();

        listener.menu("Treasure Island", "Rate and review");
        review(4, "Pieces of eight", "A map, a ship and a cook.");

        Listener.until(() -> listener.onServer("Treasure Island").getReview() != null);
        Review sent = listener.onServer("Treasure Island").getReview();
        // The rating is compared as a float with no tolerance.
        assertEquals(4f, sent.getRating(), 0f);
        assertEquals("Pieces of eight", sent.getHeadline());
        assertEquals("A map, a ship and a cook.", sent.getBody());
    }

    @Test
    public void aReviewWrittenOfflineIsSentByTheNextSync() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");
        Listener.network(false);

        listener.control(R.id.more).performClick();
        Listener.idle();
        Screens.click("Rate and review");
        review(5, "Yo ho ho", "Still the best.");
        // The form has closed once its headline is no longer shown, and with the network off the
        // server must still have no review.
        Listener.until(() -> Screens.withText("Yo ho ho") == null);
        assertNull(listener.onServer("Treasure Island").getReview());

        Listener.network(true);

        Listener.until(() -> listener.onServer("Treasure Island").getReview() != null);
        assertEquals("Yo ho ho", listener.onServer("Treasure Island").getReview().getHeadline());
    }

    private static void review(int stars, String headline, String body) {
        ((RatingBar) Screens.withId(R.id.rate)).setRating(stars);
        Screens.type(R.id.headline, headline);
        Screens.type(R.id.review, body);
        Screens.click("Save");
    }
}
