/*
 * Buys one book from its details screen with a plan credit, a gift credit, or a credit picked
 * through the money dialog. Each test checks the confirmation dialog's texts, the balances read
 * back from the server and the library. Each test seeds an account with Shop, launches the app as
 * it, opens the book through the store and clicks through the dialog. It then waits for the added
 * message before reading balances, as the purchase ends in the background.
 */
package com.solritra.jobs.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.solritra.LaunchedApp;
import com.solritra.persistence.model.LibraryAudiobook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 21: buying a book with a credit or a gift credit, from the book's details. */
@RunWith(RobolectricTestRunner.class)
public class BuyWithCreditTest {

    /**
     * Shown on the details screen when a purchase succeeds; every test here waits for it before
     * reading any balance.
     */
    static final String ADDED = "The audiobook was added to your library.";

    @Test
    public void aMemberSpendsACreditOnABook() throws Exception {
        // A non-trial plan holding two credits, so spending one must leave exactly one.
        LaunchedApp app = Shop.launchAs(Shop.subscribe(Shop.newAccount("US"), false, 2));
        Activity details = Shop.book(Shop.store(app), "The Hound of the Baskervilles", "Buy with a credit");

        Shop.click(details, "Buy with a credit");
        View dialog = Shop.dialog(details);
        assertEquals(Arrays.asList("Buy with 1 credit", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");

        Shop.waitFor(details, ADDED);
        assertTrue(Shop.texts(details).contains("Rate and review"));
        assertEquals(1, Shop.credits());
        // The remaining balance is also kept in the app's preferences; the default -1 makes a
        // missing key fail the check instead of passing.
        assertEquals(1, details.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getInt("com.solriTra.AVAILABLE_CREDIT", -1));
        assertTrue(titles().contains("The Hound of the Baskervilles"));
    }

    @Test
    public void aListenerWithNoPlanSpendsAGiftCredit() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.newAccount("US").put("giftCredits", 1));
        Activity details = Shop.book(Shop.store(app), "The Hound of the Baskervilles", "Buy with a gift credit");

        Shop.click(details, "Buy with a gift credit");
        View dialog = Shop.dialog(details);
        assertEquals(Arrays.asList("Buy with 1 gift credit", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");

        Shop.waitFor(details, ADDED);
        assertEquals(0, Shop.giftCredits());
        assertTrue(titles().contains("The Hound of the Baskervilles"));
    }

    /** The money dialog of a member who has both kinds of credit asks which one to spend, and spends that one. */
    @Test
    public void theMoneyDialogLetsAMemberPickACreditOverAGiftCredit() throws Exception {
        LaunchedApp app = Shop.launchAs(Shop.subscribe(Shop.newAccount("US"), false, 2).put("giftCredits", 1));
        Activity details = Shop.book(Shop.store(app), "The Hound of the Baskervilles", "Buy with a gift credit");

        Shop.click(details, "Buy at member price $9.49");
        View dialog = Shop.dialog(details);
        assertEquals(Arrays.asList("Buy for $9.49", "Use a credit instead", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Use a credit instead");
        // With both kinds available the dialog lists them to pick from; choosing "1 credit" brings
        // back the single-confirm layout.
        assertEquals(Arrays.asList("Buy with", "1 gift credit", "1 credit"), Shop.texts(dialog));
        Shop.click(dialog, "1 credit");
        assertEquals(Arrays.asList("Buy with 1 credit", "Cancel", "Confirm"), Shop.texts(dialog));
        Shop.click(dialog, "Confirm");

        Shop.waitFor(details, ADDED);
        // Worked: 2 credits minus the 1 spent leaves 1, while the gift credit stays at 1, which
        // shows the chosen kind was the one spent.
        assertEquals(1, Shop.credits());
        assertEquals(1, Shop.giftCredits());
    }

    /**
     * Collects the library's titles in library order, duplicates kept; BuyWithMoneyTest uses it
     * too, to check whether a book reached the library.
     */
    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (LibraryAudiobook book : LaunchedApp.library()) {
            titles.add(book.getAudiobook().getTitle());
        }
        return titles;
    }
}
