/*
 * Checks the extra-credit screen a member with no credit left reaches from a book's details. With
 * the promotion active it offers the promotional price, and confirming is declined. With the
 * promotion switched off, the app drops its stored promo code and shows only the member price. The
 * second test edits the promotion node in the server data and puts it back in a finally block.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.view.activity.BuyExtraCreditActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 25: extra credits, for a member with no credit left, from a book's details. */
@RunWith(RobolectricTestRunner.class)
public class ExtraCreditsTest {

    /**
     * Code of the seeded promotion that the second test switches off.
     */
    static final String PROMO = "EC25ZEA6E2156F562C445E049C002575";

    @Test
    public void aMemberBuysAnExtraCreditAtThePromotionsPrice() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), false, 0)));
        Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Save on an extra credit");

        Shop.click(details, "Save on an extra credit");
        // Waits for the price line first, since the screen's offer texts load after it opens.
        Activity extra = Shop.waitFor(app.settle(BuyExtraCreditActivity_.class), "Only $8.95 per credit");
        assertTrue(Shop.texts(extra).containsAll(Arrays.asList("25", "Limited time offer", "Member price: $11.95 $8.95")));
        Shop.click(extra, "Confirm");

        Shop.waitFor(extra, FreeTrialTest.DECLINED);
    }

    @Test
    public void anExpiredPromoCodeIsRemoved() throws Exception {
        ObjectNode promotion = Shop.promotion(PROMO).put("active", false);
        try {
            LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), false, 0)));
            Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Buy extra credits");
            // The stored code is cleared asynchronously after the details load, so the preference
            // is polled for up to 10 s.
            long deadline = System.currentTimeMillis() + 10000;
            while (details.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getString("com.solriTra.CURRENT_PROMO_CODE", null) != null
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertNull(details.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getString("com.solriTra.CURRENT_PROMO_CODE", null));

            Shop.click(details, "Buy extra credits");
            Activity extra = Shop.waitFor(app.settle(BuyExtraCreditActivity_.class), "Only $11.95 per credit");
            // Worked: without the promotion the price is the member price of $11.95 with no
            // crossed-out $8.95.
            assertTrue(Shop.shows(extra, "Member price: $11.95"));
            assertFalse(Shop.shows(extra, "Limited time offer"));
        } finally {
            // Restores the promotion even when an assertion fails, so other tests reading it find
            // it active.
            promotion.put("active", true);
        }
    }
}
