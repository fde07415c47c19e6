/*
 * Gives accounts a paid plan by writing their subscription, credits and gift credits straight into
 * the stub server's data. It then checks the texts the drawer and Settings show for them. Settings
 * re-reads the server each time it is opened from the drawer. The drawer refreshes when a
 * SubscriptionUpdatedEvent is posted on the bus. A deep link to the account page is also checked
 * to open Settings with its drawer row marked.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solritra.R;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.view.activity.DeepLinkActivity_;
import com.solritra.view.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 9: the plan and the credits, in the drawer and in Settings. */
@RunWith(RobolectricTestRunner.class)
public class PlanAndCreditsTest {

    /** 2030-03-01, 12:00 UTC. */
    private static final long MARCH_1 = 1898596800000L;
    /** The Monthly Plus plan, by the planPricingId its subscription carries. */
    private static final String MONTHLY_PLUS = "\"id\": 7001, \"planId\": 103, \"trial\": false, ";

    /**
     * Creates an account owning the free book, then gives it the plan and the credit counts;
     * returns its email for signing in.
     */
    private static String subscriber(String subscription, int credits, int giftCredits) throws Exception {
        String email = Phone.newAccount(Phone.FREE_BOOK);
        subscribe(email, subscription, credits, giftCredits);
        return email;
    }

    /**
     * The subscription JSON is MONTHLY_PLUS followed by the given fields, in braces. For example,
     * "\"status\": \"ACTIVE\"" becomes {"id": 7001, "planId": 103, "trial": false, "status":
     * "ACTIVE"}. Credits are written as plain JSON numbers.
     */
    private static void subscribe(String email, String subscription, int credits, int giftCredits) throws Exception {
        Phone.onServer(email, "subscription", "{" + MONTHLY_PLUS + subscription + "}");
        Phone.onServer(email, "credits", String.valueOf(credits));
        Phone.onServer(email, "giftCredits", String.valueOf(giftCredits));
    }

    @Test
    public void theDrawerAndSettingsShowThePlanTheCreditsAndTheRenewal() throws Exception {
        // The server state has to be set before signing in and starting, so the first load already
        // sees the plan.
        Phone.signedIn(subscriber("\"status\": \"ACTIVE\", \"nextCreditRenewalDate\": " + MARCH_1, 3, 2));
        Phone phone = Phone.start();
        phone.settle(MainActivity_.class);

        phone.openDrawer();
        List<String> drawer = phone.waitFor("Monthly Plus");
        // The counts read 3 and 2, the plural form; theDrawerWordsEachCountAnew covers the
        // singular.
        assertTrue(drawer.toString(), drawer.contains("3 credits available") && drawer.contains("2 gift credits available"));

        phone.drawerRow(Phone.SETTINGS_ROW);
        // The renewal date is shown as month name, two-digit day and year, taken from MARCH_1.
        List<String> settings = phone.waitFor("Next credit renewal: March 01, 2030");
        assertTrue(settings.toString(), settings.contains("Monthly Plus") && settings.contains("3 credits available")
                && settings.contains("2 gift credits available"));
    }

    @Test
    public void settingsDateTheCancellationTheSuspensionAndTheFreeze() throws Exception {
        String email = subscriber("\"status\": \"INACTIVE\", \"updateDate\": 1894708800000", 0, 0);
        Phone phone = Phone.settingsOf(email);
        assertTrue(phone.waitFor("Your subscription was cancelled on January 15, 2030.").contains("Monthly Plus"));

        // Pairs a subscription state's fields with the sentence Settings must show for it. The
        // last pair is a freeze with no unfreeze date, which falls back to the renewal line.
        String[][] states = {
                {"\"status\": \"ACTIVE\", \"upcomingCancellationDate\": 1902916800000", "Your subscription will be cancelled on April 20, 2030."},
                {"\"status\": \"DELINQUENT\", \"suspendedDate\": 1896955200000", "Your subscription was suspended on February 10, 2030."},
                {"\"status\": \"FROZEN\", \"freezeDate\": 1896955200000, \"unfreezeDate\": 1904212800000", "Your subscription is frozen until May 05, 2030."},
                // A freeze with no end known yet.
                {"\"status\": \"FROZEN\", \"freezeDate\": 1896955200000, \"nextCreditRenewalDate\": " + MARCH_1, "Next credit renewal: March 01, 2030"}};
        for (String[] state : states) {
            subscribe(email, state[0], 0, 0);
            // Leaving for the library and coming back makes Settings load again, so it reads the
            // state just written on the server.
            phone.drawerRow(Phone.LIBRARY_ROW);
            phone.drawerRow(Phone.SETTINGS_ROW);
            assertTrue(state[1], phone.waitFor(state[1]).contains(state[1]));
        }
    }

    @Test
    public void theDrawerWordsEachCountAnew() throws Exception {
        // One credit and one gift credit check that the drawer uses the singular "credit".
        String email = subscriber("\"status\": \"ACTIVE\"", 1, 1);
        Phone.signedIn(email);
        Phone phone = Phone.start();
        phone.settle(MainActivity_.class);
        phone.openDrawer();
        assertTrue(phone.waitFor("1 credit available").contains("1 gift credit available"));

        // A plan changed on another screen.
        subscribe(email, "\"status\": \"ACTIVE\"", 2, 0);
        // Posting the event on the bus is what makes the open drawer reload; changing the server
        // alone is not shown to refresh it.
        OttoBus_.getInstance_(RuntimeEnvironment.getApplication()).post(new SubscriptionUpdatedEvent());

        // Both counts are worded again, including a zero gift count, which still uses the plural.
        assertTrue(phone.waitFor("2 credits available").contains("0 gift credits available"));
    }

    @Test
    public void theAccountLinkOpensSettingsWithItsDrawerRowMarked() throws Exception {
        Phone.signedIn(Phone.newAccount(Phone.FREE_BOOK));
        Phone phone = Phone.start();
        phone.settle(MainActivity_.class);

        // Opens the account link as another app would, resolving it to the app's own activity and
        // starting it as a new task.
        phone.open("https://www.audiobook-store.example/account");
        phone.settle(DeepLinkActivity_.class);
        // The link goes through DeepLinkActivity first, which then hands over to the main screen.
        phone.settle(MainActivity_.class);

        phone.waitFor("Sign out");
        // Only the Settings row carries the underline marking the current section; the library
        // row's underline is gone.
        assertEquals(View.VISIBLE, phone.drawerRowView(Phone.SETTINGS_ROW).findViewById(R.id.underline).getVisibility());
        assertEquals(View.GONE, phone.drawerRowView(Phone.LIBRARY_ROW).findViewById(R.id.underline).getVisibility());
    }
}
