/*
 * Covers paying money for a book and the buy buttons the details screen offers. Purchase tests
 * follow the book from the store to its dialog and on to what comes next. That can be the card and
 * PayPal checkout, a billing error, sign-up for a guest, a country refusal or a free add. The
 * button test edits one account node in place between checks. assertButtons reopens the details
 * each time, so the screen reads the changed account.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.view.activity.ALCPaymentInfoActivity_;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.SignUpActivity_;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.PaymentRelayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 22: buying a book with money; and which buy buttons a listener gets by plan, trial, credit, price and country. */
@RunWith(RobolectricTestRunner.class)
public class BuyWithMoneyTest {

    /**
     * Title of the book most purchase tests buy; ExtraCreditsTest, FreeTrialTest and PlansTest use
     * it as well.
     */
    static final String HOUND = "The Hound of the Baskervilles";

    /** A listener with no plan and no saved card: the checkout starts the card and PayPal services, which can't be reached here. */
    @Test
    public void aListenerWithNoPlanPaysByCardOrPayPal() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.newAccount("US"));
        Activity details = Shop.book(Shop.store(app), HOUND, "Buy for $13.99");

        Shop.click(details, "Buy for $13.99");
        View dialog = Shop.dialog(details);
        assertEquals(Arrays.asList("Buy this audiobook for $13.99?", "Members only pay $9.49", "Join now", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");
        Activity checkout = app.settle(ALCPaymentInfoActivity_.class);
        assertTrue(Shop.texts(checkout).containsAll(Arrays.asList(HOUND, "Buy this audiobook for $13.99?")));

        Shop.click(checkout, "PayPal");
        // PayPal cannot reach its service here, so its failure message must show before the card
        // is filled in.
        Shop.waitFor(checkout, Shop.PAYPAL_UNREACHABLE);

        CardInputWidget card = checkout.findViewById(R.id.cardInput);
        // A complete card entry, so that tapping Buy goes on to the payment request.
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2030);
        card.setCvcCode("123");
        ((EditText) checkout.findViewById(R.id.zip_code)).setText("10001");
        Shop.click(checkout, "Buy");
        // The card flow opens Stripe's relay screen; its result is handed back to the checkout as
        // the system would.
        Shop.returnResult(checkout, app.settle(PaymentRelayActivity.class));
        // The request to Stripe fails with an I/O error, so the book must stay out of the library.
        Shop.waitFor(checkout, "IOException during API request to Stripe: api.stripe.com…");
        assertFalse(BuyWithCreditTest.titles().contains(HOUND));
    }

    @Test
    public void aMemberWithNoCreditLeftBuysFromTheNoCreditDialogAndIsDeclined() throws Exception {
        // A member with no credit left and a saved card, so the member price goes straight to
        // billing with no card screen.
        LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), false, 0)));
        Activity details = Shop.book(Shop.store(app), HOUND, "Buy at member price $9.49");

        Shop.click(details, "Buy at member price $9.49");
        View dialog = Shop.dialog(details);
        assertEquals(Arrays.asList("Buy this audiobook for $9.49?", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");

        Shop.waitFor(details, "An unexpected error occurred (BILLING_ERROR). Please try again.");
        assertFalse(BuyWithCreditTest.titles().contains(HOUND));
    }

    @Test
    public void aGuestIsSentToSignUpFirst() throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        Shop.click(app.top(), "Browse the store");
        Activity details = Shop.book(app.settle(MainActivity_.class), HOUND, "Buy for $13.99");

        Shop.click(details, "Buy for $13.99");
        Shop.click(Shop.dialog(details), "Confirm");

        Activity signUp = app.settle(SignUpActivity_.class);
        assertEquals(SignUpActivity_.class, signUp.getClass());
        // The sign-up screen gets the chosen book's id as an intent extra; the default 0 makes a
        // missing extra fail the check.
        assertEquals(6, signUp.getIntent().getIntExtra("audiobookId", 0));
    }

    /** The buy buttons of one book's details, as the plan, trial and credits of the same listener change. */
    @Test
    public void theBuyButtonsFollowPlanTrialAndCredits() throws Exception {
        ObjectNode account = Shop.subscribe(Shop.newAccount("US"), false, 2).put("giftCredits", 1);
        Activity store = Shop.store(Shop.launchAs(account));
        assertButtons(store, "Buy with a credit", "Buy at member price $9.49", "Buy with a gift credit");
        // The node is changed in place with no relaunch; with no credit of either kind the credit
        // buttons give way to the extra-credit offer.
        Shop.subscribe(account, false, 0).put("giftCredits", 0);
        assertButtons(store, "Save on an extra credit", "Buy at member price $9.49");
        // A trial member pays the non-member price.
        Shop.subscribe(account, true, 1);
        assertButtons(store, "Buy with your trial credit", "Buy for $13.99");
        Shop.subscribe(account, true, 0);
        assertButtons(store, "Ready? Start your plan", "Buy for $13.99");
        // Credits left from an ended plan can still be spent.
        account.remove("subscription");
        account.put("credits", 1);
        // Worked: no plan and one leftover credit give the trial offer, the full price and a
        // credit button, in that order.
        assertButtons(store, "Get it free with a trial", "Buy for $13.99", "Buy with a credit");
    }

    /** A listener in GB: a book sold in the US only is refused before any dialog. */
    @Test
    public void aBookOutsideTheListenersCountryIsRefused() throws Exception {
        Activity details = Shop.book(storeOfANewListenerInGb(), "The Adventures of Sherlock Holmes", "Buy for $15.99");

        Shop.click(details, "Buy for $15.99");
        // The refusal shows on the details screen, and the null dialog proves no purchase dialog
        // opened first.
        Shop.waitFor(details, "This audiobook is not available in your country.");
        assertNull(Shop.dialog(details));
    }

    @Test
    public void aFreeBookIsAddedWithoutADialog() throws Exception {
        Activity details = Shop.book(storeOfANewListenerInGb(), "Treasure Island", "Free");

        Shop.click(details, "Free");
        Shop.waitFor(details, "The audiobook was added to your library.");
        // A free book skips the dialog and still ends in the library.
        assertNull(Shop.dialog(details));
        assertTrue(BuyWithCreditTest.titles().contains("Treasure Island"));
    }

    /** A listener outside the US with an empty library starts in the store. */
    static Activity storeOfANewListenerInGb() throws Exception {
        // Unlike launchAs, the free book is not bought, so the library stays empty.
        ObjectNode account = Shop.newAccount("GB");
        Shop.signIn(account);
        Shop.storeUser(account);
        return LaunchedApp.launch().settle(MainActivity_.class);
    }

    /** Opens the book's details again from the store and waits until its buy buttons are the expected ones. */
    static void assertButtons(Activity store, String... expected) throws Exception {
        // Opens the details once "Add to wish list" shows, a text present in every account state,
        // as the buy buttons may load later.
        Activity details = Shop.book(store, HOUND, "Add to wish list");
        // Polls for up to 10 s, moving the main looper on, because the buttons follow the
        // account's state loaded after the details open.
        long deadline = System.currentTimeMillis() + 10000;
        while (!buttons(details).equals(Arrays.asList(expected)) && System.currentTimeMillis() < deadline) {
            Shop.idle(0);
            Thread.sleep(20);
        }
        // Asserted again after the wait so that a timeout reports the buttons actually shown.
        assertEquals(Arrays.asList(expected), buttons(details));
        // Finishing the details leaves the store on top for the next call.
        details.finish();
    }

    /**
     * Returns the texts between "Add to wish list" and "Book details" in view order; if either
     * label is missing, indexOf gives -1 and the slice is wrong or subList throws.
     */
    static List<String> buttons(Activity details) {
        List<String> texts = Shop.texts(details);
        return texts.subList(texts.indexOf("Add to wish list") + 1, texts.indexOf("Book details"));
    }
}
