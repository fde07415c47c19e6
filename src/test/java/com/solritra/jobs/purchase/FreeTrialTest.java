package com.solritra.jobs.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.view.activity.PlansActivity_;
import com.solritra.view.activity.TrialPaymentInfoActivity_;
import com.solritra.view.activity.TrialWithPaymentInfoActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 23: the free trial, from a book's details. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {

    static final String DECLINED = "An unexpected error occurred (The payment was declined: this server takes no payments.). Please try again.";

    /** No saved card: the trial screen shows the plan it converts to, takes another from the plans, and starts PayPal. */
    @Test
    public void aListenerWithNoSavedCardStartsATrial() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.newAccount("US"));
        Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Get it free with a trial");

        Shop.click(details, "Get it free with a trial");
        // PayPal's configuration fails as the screen opens; its message would push a later one aside.
        Activity trial = Shop.waitFor(Shop.waitFor(app.settle(TrialPaymentInfoActivity_.class), Shop.PAYPAL_UNREACHABLE), "Credits per month: 1");
        assertTrue(Shop.texts(trial).containsAll(Arrays.asList("Monthly", "$14.95")));
        trial.findViewById(R.id.complete).performClick();
        Shop.waitFor(trial, "You must accept the terms of use to continue.");
        trial.findViewById(R.id.terms_conditions_checkbox).performClick();

        Shop.click(trial, "Monthly");
        Activity plans = Shop.waitFor(app.settle(PlansActivity_.class), "$22.95");
        assertFalse(Shop.shows(plans, "Add a payment method"));
        Shop.click(plans, "$22.95");
        Shop.click(plans, "Continue");
        Shop.returnResult(trial, plans);
        Shop.waitFor(trial, "Credits per month: 2");
        assertTrue(Shop.texts(trial).containsAll(Arrays.asList("Monthly Plus", "$22.95")));

        Shop.click(trial, "PayPal");
        Shop.waitFor(trial, Shop.PAYPAL_UNREACHABLE);
    }

    /** A saved card: the trial plan (TRIAL, one credit, 30 days) and the monthly plan are bought, and the billing stand-in declines. */
    @Test
    public void withASavedCardTheTrialPurchaseIsDeclined() throws Exception {
        LaunchedApp app = Shop.signInFromTutorial(Shop.SAVER);
        Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Get it free with a trial");

        Shop.click(details, "Get it free with a trial");
        Activity trial = Shop.waitFor(app.settle(TrialWithPaymentInfoActivity_.class), "Credits per month: 1");
        assertTrue(Shop.shows(trial, "Saved payment details"));
        // The saved card loads in the background, and shows nothing for a card of this kind.
        Shop.quiet();
        trial.findViewById(R.id.terms_conditions_checkbox).performClick();
        trial.findViewById(R.id.complete).performClick();

        Shop.waitFor(trial, DECLINED);
    }
}
