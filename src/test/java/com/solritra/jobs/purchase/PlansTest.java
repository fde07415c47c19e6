/*
 * Reaches the plans screen from the "Join now" in a non-member's purchase dialog, or from a trial
 * member's "Ready? Start your plan". It then checks choosing a plan: the monthly and yearly lists
 * with their prices, the prompt when no plan is picked, and the prompt for a payment method when
 * none is saved. It also checks that buying a chosen plan ends in a payment error. plans() is the
 * shared route for the first two tests.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.controller.BillingController_;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.view.activity.PlansActivity_;
import com.solritra.view.activity.SubscriberPaymentInfoActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 24: choosing a plan, from the no-subscriber purchase dialog's "Join now". */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void aListenerWithASavedCardChoosesAPlan() throws Exception {
        // The seeded account signs in on the sign-in screen; its saved card hides the "Add a
        // payment method" row.
        Activity plans = plans(Shop.signInFromTutorial(Shop.SAVER));
        assertTrue(Shop.texts(plans).containsAll(Arrays.asList("Monthly", "$14.95", "Monthly Plus", "$22.95")));
        assertFalse(Shop.shows(plans, "Add a payment method"));

        Shop.click(plans, "Continue");
        // Continue with no plan selected keeps the screen open with this prompt.
        Shop.waitFor(plans, "You need to choose a plan.");
        Shop.click(plans, "Yearly");
        // Waits for the Annual Plus price, since the yearly list replaces the monthly one after
        // the tap.
        Shop.waitFor(plans, "$249.50");
        assertTrue(Shop.texts(plans).containsAll(Arrays.asList("Annual", "$149.50", "Annual Plus", "$249.50")));
        assertFalse(Shop.shows(plans, "Monthly Plus"));
        Shop.click(plans, "$249.50");
        Shop.click(plans, "Continue");

        Shop.waitFor(plans, FreeTrialTest.DECLINED);
    }

    @Test
    public void withNoSavedCardAPaymentMethodIsAddedFirst() throws Exception {
        // A new account has no payment method, so a chosen plan cannot be bought yet.
        LaunchedApp app = Shop.launchAs(Shop.newAccount("US"));
        Activity plans = plans(app);
        Shop.click(plans, "$14.95");
        Shop.click(plans, "Continue");
        Shop.waitFor(plans, "Please provide a payment method.");

        Shop.click(plans, "Add a payment method");
        Activity payment = app.settle(SubscriberPaymentInfoActivity_.class);
        Shop.click(payment, "PayPal");
        // The payment screen starts PayPal, which fails here, so the test ends on its message.
        Shop.waitFor(payment, Shop.PAYPAL_UNREACHABLE);
    }

    /** A trial member with no credit left starts the plan now: the trial changes to the chosen plan, which the billing stand-in declines. */
    @Test
    public void aTrialMemberWithNoCreditLeftStartsThePlan() throws Exception {
        // A trial member with no credit left and a saved card.
        ObjectNode account = Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), true, 0));
        Shop.signIn(account);
        // The same free-book purchase launchAs makes, so the app starts past the empty-library
        // screen.
        BillingController_.getInstance_(RuntimeEnvironment.getApplication()).purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL));
        // Signed in on the sign-in screen, which keeps the subscription's id.
        LaunchedApp app = Shop.signInFromTutorial(account.get("email").asText());
        Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Ready? Start your plan");

        Shop.click(details, "Ready? Start your plan");
        Activity plans = Shop.waitFor(app.settle(PlansActivity_.class), "$22.95");
        Shop.click(plans, "$22.95");
        Shop.click(plans, "Continue");

        // This plan change ends in a BILLING_ERROR rather than the declined-payment message the
        // other plan tests wait for.
        Shop.waitFor(plans, "An unexpected error occurred (BILLING_ERROR). Please try again.");
    }

    /**
     * Needs a listener with no plan, the only kind whose details offer "Buy for $13.99" and whose
     * dialog has "Join now"; returns once the Monthly price shows.
     */
    static Activity plans(LaunchedApp app) throws Exception {
        Activity details = Shop.book(Shop.store(app), BuyWithMoneyTest.HOUND, "Buy for $13.99");
        Shop.click(details, "Buy for $13.99");
        Shop.click(Shop.dialog(details), "Join now");
        return Shop.waitFor(app.settle(PlansActivity_.class), "$14.95");
    }
}
