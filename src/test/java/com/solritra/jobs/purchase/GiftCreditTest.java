/*
 * Covers buying a gift credit from the drawer or the settings menu, and redeeming one from a web
 * link. The purchase tests pass through the options, recipient form and review screens, each
 * reached with app.settle. They end at the declined payment or at the form's checks. The redeem
 * test adds a gift to the server data and opens its link twice through redeem. redeem returns the
 * main screen, so the redemption screen's result can be handed back to it.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.view.activity.BuyGiftCreditActivity_;
import com.solritra.view.activity.BuyGiftCreditInformationActivity_;
import com.solritra.view.activity.BuyGiftCreditReviewMessageActivity_;
import com.solritra.view.activity.DeepLinkActivity_;
import com.solritra.view.activity.GiftCreditRedeemActivity_;
import com.solritra.view.activity.GiftCreditRedemptionFailedActivity_;
import com.solritra.view.activity.GiftCreditRedemptionSuccessActivity_;
import com.solritra.view.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** Jobs 26 and 27: buying a gift credit for someone, and redeeming one. */
@RunWith(RobolectricTestRunner.class)
public class GiftCreditTest {

    @Test
    public void aMemberSendsAGiftCredit() throws Exception {
        // A member with credits and a saved card; drawer row 9 must lead to the gift options, as
        // the following settle requires.
        LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), false, 2)));
        Shop.drawer(app, 9);
        // Waits for the options' prices and then for PayPal's failure, which the screen triggers
        // as it opens.
        Activity options = Shop.waitFor(Shop.waitFor(app.settle(BuyGiftCreditActivity_.class), "$39.95"), Shop.PAYPAL_UNREACHABLE);
        assertTrue(Shop.texts(options).containsAll(Arrays.asList("1 Gift Credit", "$14.95", "3 Gift Credits", "$39.95")));
        // The saved card loads in the background.
        Shop.quiet();
        Shop.click(options, "1 Gift Credit");
        Shop.click(options, "Confirm");

        Activity form = app.settle(BuyGiftCreditInformationActivity_.class);
        type(form, R.id.giftee_full_name, "Gill Giftee");
        type(form, R.id.from_full_name, "Bea Buyer");
        type(form, R.id.email, "gill@example.com");
        // Both emails alike, so the form's match check passes.
        type(form, R.id.confirm_email, "gill@example.com");
        type(form, R.id.message, "Enjoy!");
        Shop.click(form, "Confirm");

        Activity review = app.settle(BuyGiftCreditReviewMessageActivity_.class);
        // The review screen shows the sender and message as the gift will read.
        assertTrue(Shop.texts(review).containsAll(Arrays.asList("Bea Buyer sent you 1 Gift Credit", "Enjoy!")));
        Shop.click(review, "Confirm");
        Shop.waitFor(review, FreeTrialTest.DECLINED);
    }

    /** The form's checks: both emails alike, and a send date from today to a year on. */
    @Test
    public void theGiftFormChecksTheEmailsAndTheSendDate() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("US"), false, 2)));
        Shop.drawer(app, 9);
        Activity options = Shop.waitFor(Shop.waitFor(app.settle(BuyGiftCreditActivity_.class), "$14.95"), Shop.PAYPAL_UNREACHABLE);
        Shop.quiet();
        Shop.click(options, "1 Gift Credit");
        Shop.click(options, "Confirm");
        Activity form = app.settle(BuyGiftCreditInformationActivity_.class);

        type(form, R.id.email, "gill@example.com");
        type(form, R.id.confirm_email, "jill@example.com");
        Shop.click(form, "Confirm");
        // Mismatched emails keep the form open with this message.
        Shop.waitFor(form, "The email addresses don't match.");

        form.findViewById(R.id.date_button).performClick();
        // The date button opens a date picker dialog, taken as the latest dialog Robolectric
        // recorded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The calendar offers the days from today to the same day a year on.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yearOn = Calendar.getInstance();
        yearOn.add(Calendar.YEAR, 1);
        // Only the day is compared, since the picker's limits carry a time of day; worked: if
        // today is the 10th, the last day allowed is the 10th of the same month a year on.
        assertEquals(day.format(new Date()), day.format(new Date(picker.getDatePicker().getMinDate())));
        assertEquals(day.format(yearOn.getTime()), day.format(new Date(picker.getDatePicker().getMaxDate())));
        // Picks the last allowed day and confirms it; the idle lets the picker's listener write
        // the date field.
        picker.updateDate(yearOn.get(Calendar.YEAR), yearOn.get(Calendar.MONTH), yearOn.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.idle(0);
        // The field shows the full month name, a two-digit day and the year.
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(yearOn.getTime()), ((EditText) form.findViewById(R.id.date)).getText().toString());
    }

    /** The settings' menu sends a gift as the drawer does; outside the US only one gift credit is offered. */
    @Test
    public void theSettingsMenuOpensTheGiftOptions() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.saveCard(Shop.subscribe(Shop.newAccount("GB"), false, 2)));
        // Drawer row 7 must open a screen whose options menu holds the send-a-gift item.
        Shop.drawer(app, 7);
        // Robolectric's shadow fires the menu item as a tap would.
        shadowOf(app.top()).clickMenuItem(R.id.send_a_gift);

        Activity options = Shop.waitFor(Shop.waitFor(app.settle(BuyGiftCreditActivity_.class), "$14.95"), Shop.PAYPAL_UNREACHABLE);
        assertTrue(Shop.shows(options, "1 Gift Credit"));
        // Worked: a GB account gets the single-credit option only, where a US account also gets
        // the three-credit option.
        assertFalse(Shop.shows(options, "3 Gift Credits"));
    }

    @Test
    public void aGiftLinkIsRedeemedOnce() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.newAccount("US"));
        // Adds a one-credit gift to the server data and returns its token.
        String token = Shop.newGift();

        Activity main = redeem(app, token);
        // Handing the top screen's result to the main screen is what leads to the success screen
        // waited for next.
        Shop.returnResult(main, app.top());
        Activity success = Shop.waitFor(app.settle(GiftCreditRedemptionSuccessActivity_.class), "1 Gift Credit");
        assertTrue(Shop.texts(success).containsAll(Arrays.asList("The gift credits have been added to your account.", "1 Gift Credit")));
        // Worked: the balance goes from 0 to 1.
        assertEquals(1, Shop.giftCredits());

        main = redeem(app, token);
        Shop.returnResult(main, app.top());
        // Gives the failure screen time to start before settle looks for it.
        Shop.idle(500);
        Activity failed = app.settle(GiftCreditRedemptionFailedActivity_.class);
        assertTrue(Shop.shows(failed, "This gift has already been redeemed or is no longer valid."));
        // Still 1: the second redemption of the same token added nothing.
        assertEquals(1, Shop.giftCredits());
    }

    /** Opens the gift link; accepts the gift on the screen that shows it; the main screen the link opened. */
    static Activity redeem(LaunchedApp app, String token) throws Exception {
        // The link carries the gift's token as its query.
        Shop.openLink(app, "redeemGift?token=" + token);
        // The link reaches the deep-link screen first, which opens the main screen; that screen
        // then opens the redemption screen after the idle.
        app.settle(DeepLinkActivity_.class);
        Activity main = app.settle(MainActivity_.class);
        Shop.idle(500);
        Activity gift = Shop.waitFor(app.settle(GiftCreditRedeemActivity_.class), "Maya sent you 1 Gift Credit");
        assertTrue(Shop.shows(gift, "Enjoy a book on me!"));
        Shop.click(gift, "Accept gift");
        // Waits for the accept request running in the background before the caller hands results
        // back.
        Shop.quiet();
        return main;
    }

    /**
     * Sets the field's text directly, with no key events; Shop also uses it for the sign-in form.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
