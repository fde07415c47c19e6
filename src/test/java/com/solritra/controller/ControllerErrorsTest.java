/*
 * Checks that failing controller calls come back with the specific ResponseText, status or
 * billing-error object that the app's screens branch on. Each test first calls newUser, which
 * signs up a fresh account and signs it in on device-1. The shared stub server keeps data from
 * earlier tests, so the fresh account gives each error case a known starting point. Where an error
 * needs earlier state, the test builds it in order: it signs out before calling, fills three
 * devices before the fourth, accepts a gift before a second account tries the same code, and saves
 * five bookmarks before the sixth.
 */
package com.solritra.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.request.*;
import com.solritra.controller.response.*;
import com.solritra.persistence.model.Device;

import org.junit.Test;

import java.util.Date;

/** The error replies that the app's screens tell apart, through the app's controllers. */
public class ControllerErrorsTest extends OnStubServer {

    @Test
    public void signInNamesWrongPasswordAndUnknownEmail() {
        String email = newUser();
        // The same address with a wrong password gives INCORRECT_PASSWORD. An address that
        // newUser's random scheme never produces gives USER_NOT_FOUND, so the caller can tell the
        // two apart.
        assertEquals(ResponseText.INCORRECT_PASSWORD, account.signIn(email, "wrong", new Device("device-1")).getResponseText());
        assertEquals(ResponseText.USER_NOT_FOUND, account.signIn("nobody@example.com", "secret1", new Device("device-1")).getResponseText());
        assertEquals(ResponseText.USER_NOT_FOUND, account.sendResetPassword(new SendResetPasswordRequest("nobody@example.com")).getResponseText());
        // Both social sign-ins with the literal token "token" are expected to answer
        // INTERNAL_ERROR, not a not-found reply.
        assertEquals(ResponseText.INTERNAL_ERROR, account.signInWithFacebook(new SignInWithFacebookRequest("token", new Device("device-1"))).getResponseText());
        assertEquals(ResponseText.INTERNAL_ERROR, account.signInWithGoogle(new SignInWithGoogleRequest("token", new Device("device-1"))).getResponseText());
    }

    @Test
    public void callsAfterSignOutHaveNoSession() {
        newUser();
        assertEquals(SUCCESS, account.signOut().getResponseStatus());
        assertEquals(ResponseText.NO_SESSION, account.getUserDetails().getResponseText());
        // A second sign-out is not a success either; it reports NO_SESSION like every other call
        // made after the first sign-out.
        assertEquals(ResponseText.NO_SESSION, account.signOut().getResponseText());
        assertEquals(ResponseText.NO_SESSION, library.getLibraryAudiobookList(new GetLibraryAudiobookListRequest(page(1, 50, null), "ACTIVE")).getResponseText());
        assertEquals(ResponseText.NO_SESSION, credit.getCreditDetails().getResponseText());
    }

    @Test
    public void aFourthDeviceIsRefused() {
        String email = newUser();
        signIn(email, "secret1", "device-2", SUCCESS);
        signIn(email, "secret1", "device-3", SUCCESS);
        // newUser already occupies device-1, and devices 2 and 3 bring the count to three, so a
        // fourth distinct device id is refused with DEVICE_LIMIT_EXCEEDED.
        assertEquals(ResponseText.DEVICE_LIMIT_EXCEEDED, account.signIn(email, "secret1", new Device("device-4")).getResponseText());
        // Signing in again on a device that is already counted still succeeds at the limit, so the
        // check counts distinct devices rather than sign-ins.
        signIn(email, "secret1", "device-1", SUCCESS);
    }

    @Test
    public void creditPurchasesNeedACredit() {
        newUser();
        // A freshly signed-up account holds no credits of either kind, so both CREDIT and
        // CREDIT_GIFT purchases of book 1 are refused.
        assertEquals(ResponseText.NOT_ENOUGH_CREDITS, billing.purchaseAudiobook(new PurchaseAudiobookRequest(1, PurchaseType.CREDIT)).getResponseText());
        assertEquals(ResponseText.NOT_ENOUGH_CREDITS, billing.purchaseAudiobook(new PurchaseAudiobookRequest(1, PurchaseType.CREDIT_GIFT)).getResponseText());
    }

    @Test
    public void billingTakesNoPaymentAndChangesNothing() {
        newUser();
        assertEquals(ResponseText.BILLING_ERROR, billing.purchaseAudiobook(new PurchaseAudiobookRequest(1, PurchaseType.RETAIL)).getResponseText());
        // The casts reach getBillingError, which is declared on the concrete response types; every
        // payment-taking call here must carry one.
        assertNotNull(((SavePaymentDetailsResponse) billing.savePaymentDetails(new SavePaymentDetailsRequest(PaymentMethod.CREDIT_CARD_STRIPE, "pm_1"))).getBillingError());
        assertNotNull(((PurchasePlanResponse) billing.purchasePlan(new PurchasePlanRequest(102))).getBillingError());
        assertNotNull(((PurchasePlanResponse) billing.purchaseTrial(new PurchaseTrialRequest(101, 102))).getBillingError());
        assertNotNull(((PurchaseBoosterResponse) billing.purchaseBooster(new PurchaseBoosterRequest(105, null))).getBillingError());
        assertNotNull(((PurchaseGiftResponse) billing.purchaseGift(new PurchaseGiftRequest(106, "friend@example.com", "Me", "Friend", "Hi", new Date()))).getBillingError());
        // After all those failed billing calls the library is still empty, there is no
        // subscription and no saved payment details, so a failed payment leaves nothing behind.
        assertTrue(((GetLibraryAudiobookListResponse) library.getLibraryAudiobookList(new GetLibraryAudiobookListRequest(page(1, 50, null), "ACTIVE"))).getLibraryAudiobookList().isEmpty());
        assertEquals(ResponseText.SUBSCRIPTION_NOT_FOUND, subscription.getSubscriptionDetails().getResponseText());
        assertEquals(FAILED, billing.getSavedPaymentDetails().getResponseStatus());
    }

    @Test
    public void aGiftIsAcceptedOnce() {
        newUser();
        assertEquals(SUCCESS, gift.acceptGiftCredit(new AcceptGiftCreditRequest("GIFT-7F3A-2024")).getResponseStatus());
        // The second newUser moves the controllers' session to a new account. That account's try
        // at the already accepted code is refused, and its gift credit stays at 0.
        newUser();
        assertEquals(ResponseText.ALREADY_ACCEPTED, gift.acceptGiftCredit(new AcceptGiftCreditRequest("GIFT-7F3A-2024")).getResponseText());
        assertEquals(0, credit.getCreditDetails().getGiftDetails().getAvailableCredit());
    }

    @Test
    public void bookmarksStopAtTheLimit() {
        newUser();
        // Buying book 4 at retail gives a library entry, and bookmarks are attached to that
        // entry's code.
        int id = ((PurchaseAudiobookResponse) billing.purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL))).getLibraryAudiobook().getCode();
        for (int i = 0; i < 5; i++) {
            assertEquals(SUCCESS, library.saveBookmark(new SaveBookmarkRequest(1000L * i, 401, null, id)).getResponseStatus());
        }
        // Five bookmarks at positions 0, 1000 … 4000 in chapter 401 succeed, and the sixth is
        // refused, so the limit is reached after five.
        assertEquals(ResponseText.NUMBER_OF_BOOKMARKS_EXCEEDED, library.saveBookmark(new SaveBookmarkRequest(9000L, 401, null, id)).getResponseText());
    }
}
