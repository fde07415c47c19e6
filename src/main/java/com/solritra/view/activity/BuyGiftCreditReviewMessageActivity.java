/*
 * Shows a preview of the gift message and places the gift-credit purchase when the user confirms.
 * Everything it shows and sends comes from launch extras. The confirm click runs
 * purchaseGiftCredit on a background thread under the id "purchase_gift_credit", which onStop
 * cancels. On success it opens the success screen with request code 9876, and a RESULT_OK from
 * that screen finishes this one with RESULT_OK. On failure it shows a Snackbar.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.PurchaseGiftRequest;
import com.solritra.controller.response.PurchaseGiftResponse;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.activity_buy_gift_credit_review_message)
public class BuyGiftCreditReviewMessageActivity
        extends BaseActivity
{

    @StringRes(R.string.unexpected_error_try_again)
    String unexpectedErrorTryAgain;

    @StringRes(R.string.unexpected_error_try_again_with_code)
    String unexpectedErrorTryAgainWithCode;

    @Bean
    BillingController billingController;

    @Bean
    LocalyticsReporter localyticsReporter;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.received_gift_label)
    TextView receivedGiftLabel;

    @ViewById(R.id.sender_details)
    TextView senderDetails;

    @ViewById(R.id.message)
    TextView message;

    @StringRes(R.string.purchasing_gift_credit)
    String purchasingGiftCredit;

    @StringRes(R.string.sent_you_gift_credit)
    String sentYouGiftCredit;

    /**
     * These fields are filled from the launching intent's extras; any extra that is absent leaves
     * its field at the default, 0 or null.
     */
    @Extra
    int selectedGiftCount;

    @Extra
    String selectedGiftLabel;

    @Extra
    PaymentMethod paymentMethod;

    @Extra
    Integer planPricingId;

    @Extra
    String from;

    @Extra
    String gifteeEmail;

    @Extra
    String gifteeName;

    @Extra
    String messageStr;

    @Extra
    Date sendDate;

    /**
     * Created by showProgress, and dismissed on success, in showError and in onStop.
     */
    private ProgressDialog progressDialog;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // The toolbar has to be installed first, or getSupportActionBar on the next lines would
        // return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_buy_gift_credit_message_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(receivedGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(senderDetails, "MaisonNeue-Medium.otf");
        Utils.setFont(message, "Georgia.ttf");

        // The format receives from as its first argument and selectedGiftLabel as its second, so
        // the sender comes before the gift label in the format's placeholder order.
        senderDetails.setText(String.format(sentYouGiftCredit,
                from,
                selectedGiftLabel));

        message.setText(messageStr);
    }

    @Override
    public void onStop() {
        super.onStop();

        if(progressDialog != null)
            progressDialog.dismiss();

        // Cancels the purchase task by the same id given on purchaseGiftCredit, and the true flag
        // also interrupts a run already in progress.
        BackgroundExecutor.cancelAll(
                "purchase_gift_credit",
                true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (itemId == android.R.id.home) {
            // Up navigation just finishes this screen and sets no result.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.confirm)
    public void onConfirmClick() {
        purchaseGiftCredit();
    }

    /**
     * 9876 is the request code purchaseGiftCredit uses to start the success screen; any result
     * other than RESULT_OK leaves this screen open.
     */
    @OnActivityResult(9876)
    public void onResult(int resultCode) {
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @UiThread
    void showProgress(String progressMessage) {
        // A new non-cancelable dialog is made on each call, so only code can dismiss it, not the
        // back button.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String errorMessage)
    {
        if(progressDialog != null)
            progressDialog.dismiss();

        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                errorMessage,
                Snackbar.LENGTH_LONG);

        // Allows up to 10 lines so that longer error text, such as a message with a billing error
        // code, is shown in full.
        TextView snackTextView = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setMaxLines(10);

        snackbar.show();
    }

    /**
     * Runs off the UI thread, and its id ties it to the cancelAll call in onStop.
     */
    @Background(id = "purchase_gift_credit")
    public void purchaseGiftCredit()
    {
        showProgress(
                String.format(purchasingGiftCredit,
                        selectedGiftLabel));

        PurchaseGiftRequest request = new PurchaseGiftRequest(
                planPricingId,
                gifteeEmail,
                from,
                gifteeName,
                messageStr,
                sendDate);

        // A blocking call, allowed here because this method runs on a background thread.
        PurchaseGiftResponse response = (PurchaseGiftResponse)billingController.purchaseGift(request);

        // Only a non-null response whose status is SUCCESS counts as a purchase; a null response
        // and any other status both go to the error branch.
        if(response != null
                && response.getResponseStatus() == ResponseStatus.SUCCESS)
        {
            progressDialog.dismiss();

            // The purchase is reported only when a payment method was passed, with the selected
            // count and a fixed 0 as the third argument.
            if(paymentMethod != null) {
                localyticsReporter.reportGiftPurchase(
                        paymentMethod,
                        selectedGiftCount,
                        0);

            }

            // The success screen gets only the gift label, and its result comes back to onResult
            // through code 9876.
            BuyGiftCreditSuccessActivity_.intent(this)
                    .selectedGiftLabel(selectedGiftLabel)
                    .startForResult(9876);
        } else {
            // A null response gets the plain retry message; otherwise the billing error from the
            // response is formatted into the message with the code.
            String errorMessage = unexpectedErrorTryAgain;
            if(response != null)
                errorMessage = String.format(
                        unexpectedErrorTryAgainWithCode,
                        response.getBillingError());

            showError(errorMessage);
        }
    }
}
