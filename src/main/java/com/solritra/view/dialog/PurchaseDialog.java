/*
 * Runs an audiobook purchase for its subclasses and reports the result. purchaseAudiobook does its
 * work in sequence on a background thread. It shows progress and sends the purchase request. On
 * success it stores the refreshed credit balance in shared preferences, saves the item to the
 * library, reports to the reporters and hands off to updateUi; on failure it hands off to
 * showError. The @UiThread methods share progressDialog: updateUi and showError dismiss and clear
 * it, and onDestroy dismisses it if still showing.
 */
package com.solritra.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.LibraryTask;
import com.google.android.material.snackbar.Snackbar;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;

/**
 * Base purchase dialog.
 */
@EFragment
public class PurchaseDialog
        extends BaseDialog {
    //----------------------------------------------------------------------------------------//
    //                      LIFECYCLE                                                         //
    //----------------------------------------------------------------------------------------//

    @Bean
    BillingController billingController;

    @Bean
    SubscriptionController subscriptionController;

    @Bean
    LibraryTask libraryTask;

    /**
     * Resource strings filled in by the subclass; purchasingAudiobook takes the title through
     * String.format and unexpectedErrorTryAgainWithCode takes the response text.
     */
    @StringRes
    String itemSuccessfullyAddedToYourLibrary;
    
    @StringRes
    String purchasingAudiobook;

    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes(R.string.unexpected_error_try_again)
    String unexpectedError;

    /**
     * Boxed price passed unchanged to the reporters, so they receive null when the argument was
     * not supplied.
     */
    @FragmentArg
    Float price;

    @FragmentArg
    Float promoPrice;

    @FragmentArg
    String audiobookTitle;

    /**
     * Section type and index are only forwarded, unchanged, in the AudiobookPurchasedEvent.
     */
    @FragmentArg
    SectionType sectionType;

    @FragmentArg
    int sectionIndex;

    @FragmentArg
    Currency currency;

    /**
     * Progress dialog of the running purchase; null after updateUi or showError have closed it.
     */
    private ProgressDialog progressDialog;

    /**
     * Dismisses a still-showing progress dialog so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //----------------------------------------------------------------------------------------//
    //                      INTERNAL
    //----------------------------------------------------------------------------------------//

    /**
     * Purchases audiobook
     *
     * @param audiobookId Audiobook id
     */
    @Background
    void purchaseAudiobook(Integer audiobookId, PurchaseType purchaseType) {
        // Stops silently when the fragment is detached or its activity is finishing, before any
        // progress is shown or request sent.
        if (getActivity() == null || getActivity().isFinishing()) return;
        showProgress();
        PurchaseAudiobookRequest purchaseAudiobookRequest = new PurchaseAudiobookRequest(audiobookId, purchaseType);
        PurchaseAudiobookResponse purchaseAudiobookResponse = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(
                purchaseAudiobookRequest);
        if (purchaseAudiobookResponse != null
                && purchaseAudiobookResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            if(purchaseType == PurchaseType.RETAIL)
            {
                googleAdWordsReporter.reportBuy(getActivity(), price);
            }
            GetSubscriptionDetailsResponse getSubscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
            // The value -1 means the balance is unknown: updateUi then posts no
            // CreditsAvailableEvent, and the retail report gets false for its credit flag.
            int availableCredit = -1;
            // Accepts the balance when the call succeeded, or even without success when it reports
            // a positive count; a failed status with 3 credits still stores 3.
            if (getSubscriptionDetailsResponse != null
                    && (getSubscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS
                    || getSubscriptionDetailsResponse.getAvailableCredit() > 0)) {
                availableCredit = getSubscriptionDetailsResponse.getAvailableCredit();
                try {
                    // commit() writes synchronously, which is fine off the main thread; a failure
                    // is only printed and the balance is still passed on.
                    SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                    preferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Saves the library entry, then links its audiobook to the entry code before the
            // reporters read it; a successful response must carry a library audiobook here.
            LibraryAudiobook libraryAudiobook = purchaseAudiobookResponse.getLibraryAudiobook();
            libraryTask.save(libraryAudiobook);
            Audiobook audiobook = libraryAudiobook.getAudiobook();
            audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
            // Defaults to CREDITS; only a retail purchase whose saved payment details succeed
            // replaces it with the stored method.
            PaymentMethod paymentMethod = PaymentMethod.CREDITS;
            if(purchaseType == PurchaseType.CREDIT || purchaseType == PurchaseType.CREDIT_GIFT) {
                localyticsReporter.reportCreditPurchase(audiobook, purchaseType);
            }
            else if(purchaseType == PurchaseType.RETAIL) {
                localyticsReporter.reportRetailPurchase(audiobook, price, availableCredit != -1, currency);
                GetSavedPaymentDetailsResponse getSavedPaymentDetailsResponse = (GetSavedPaymentDetailsResponse) billingController.getSavedPaymentDetails();
                if(getSavedPaymentDetailsResponse != null && getSavedPaymentDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)
                {
                    paymentMethod = getSavedPaymentDetailsResponse.getPaymentMethod();
                }
            }
            googleAnalyticsReporter.reportAudiobookPurchase(audiobook, price,currency,  purchaseType,paymentMethod);
            updateUi(libraryAudiobook, availableCredit);
        } else {
            // With a response, its response text is formatted into the error string; with no
            // response at all the generic message is used.
            showError(purchaseAudiobookResponse != null ? String.format(
                    unexpectedErrorTryAgainWithCode,
                    purchaseAudiobookResponse.getResponseText().toString()) : unexpectedError);
        }
    }

    /**
     * Updates UI after a purchase by posting events to the event bus and closing the dialog.
     *
     * @param libraryAudiobook Audiobook that was purchased, sent to subscribers
     */
    @UiThread
    void updateUi(final LibraryAudiobook libraryAudiobook, int availableCredit) {
        // Closes the progress dialog and posts the balance when known. It then announces the
        // purchase, closes this dialog and shows a long snackbar over the activity content. An
        // IllegalStateException, as dismiss throws once state is saved, is only printed.
        try {
            if (isFragmentBeyingDiscarded()) return;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (availableCredit != -1) {
                bus.post(new CreditsAvailableEvent(availableCredit));
            }

            bus.post(new AudiobookPurchasedEvent(libraryAudiobook, sectionType, sectionIndex));
            dismiss();
            Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content),
                    itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh indeterminate, non-cancelable progress dialog titled with audiobookTitle,
     * replacing any earlier reference; skipped when isFragmentBeyingDiscarded returns true.
     */
    @UiThread
    void showProgress() {
        if (isFragmentBeyingDiscarded()) return;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(String.format(purchasingAudiobook, audiobookTitle));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes any progress dialog and shows the message in a long snackbar over the activity
     * content; skipped when isFragmentBeyingDiscarded returns true.
     */
    @UiThread
    void showError(String message) {
        if (isFragmentBeyingDiscarded()) return;
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).show();
    }
}
