/*
 * Shows a received gift credit and lets the user accept it, or pick sign-in or sign-up, then
 * returns the choice to the caller as an activity result. Once views are bound,
 * afterViewsInjection picks which buttons to show and loads the gift details via the gift
 * controller using giftToken. Accepting shows a progress dialog, calls the controller again and
 * either closes with the gift's credit count and label, or shows an error. updateUI stores those
 * two values, which closeModal later copies into the result intent.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solritra.controller.GiftController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.model.Plan;
import com.solritra.controller.request.AcceptGiftCreditRequest;
import com.solritra.controller.request.GetGiftDetailsRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetGiftDetailsResponse;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang3.text.WordUtils;

public class GiftCreditRedeemActivity extends BaseActivity {

    View mainContainer;

    ProgressBar loadingSpinner;

    TextView receivedGiftLabel;
    TextView senderDetails;
    Button accept;

    TextView message;
    Button signIn;
    Button signUp;
    String sentYouGiftCredit;
    private ProgressDialog progressDialog;
    String unexpectedError;
    private int giftCreditsNumber;
    private String giftCreditsLabel;
    GiftController giftController;

    String giftToken;

    /**
     * Defaults to false, which shows only the accept button.
     */
    boolean showSignInSignUp = false;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        // Applied here, after views are bound, so the gift screen covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setFont(receivedGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(senderDetails, "MaisonNeue-Medium.otf");
        Utils.setFont(accept, "MaisonNeue-Bold.otf");
        Utils.setFont(signIn, "MaisonNeue-Bold.otf");
        Utils.setFont(signUp, "MaisonNeue-Bold.otf");
        Utils.setFont(message, "Georgia.ttf");

        if (showSignInSignUp) {
            signIn.setVisibility(View.VISIBLE);
            signUp.setVisibility(View.VISIBLE);
            accept.setVisibility(View.GONE);
        } else {
            signIn.setVisibility(View.GONE);
            signUp.setVisibility(View.GONE);
            accept.setVisibility(View.VISIBLE);

        }


        // Details are fetched each time views are injected, and a failure offers a retry through
        // showError.
        getGiftDetails();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancels background tasks registered under these ids, interrupting them if running, so no
        // result arrives after the screen stops.
        BackgroundExecutor.cancelAll("get_gift_details", true);
        BackgroundExecutor.cancelAll("redeem_gift_code", true);

    }

    public void onAcceptClick() {
        showProgress();
        redeemGiftCode();
    }

    public void onSignInClick() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selectedSignIn", true);
        this.setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    public void onSignUpClick() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selectedSignIn", false);
        this.setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    void getGiftDetails() {
        GetGiftDetailsRequest request = new GetGiftDetailsRequest(giftToken);
        GetGiftDetailsResponse response = giftController.getGiftDetails(request);

        // A null response and a non-success status are handled the same way, with a retryable
        // error.
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            updateUI(response);
        } else {
            showError(unexpectedError, true);
        }
    }

    void redeemGiftCode() {
        AcceptGiftCreditRequest request = new AcceptGiftCreditRequest(giftToken);
        CommonResponse response = giftController.acceptGiftCredit(request);

        // Dismissed before the outcome is checked, so every path, including the error snackbar,
        // leaves the dialog closed.
        dismissProgress();
        if (response != null) {
            if (response.getResponseStatus() == ResponseStatus.SUCCESS) {
                closeModal(false);
                return;
            } else if (response.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                closeModal(true);
                return;
            }
        }

        showError(unexpectedError, false);

    }

    void updateUI(GetGiftDetailsResponse response) {
        loadingSpinner.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        message.setText(response.getMessage());
        Plan plan = response.getPlan();
        // Capitalizes the first letter of each space-separated word, so "three month plan" becomes
        // "Three Month Plan".
        giftCreditsLabel = WordUtils.capitalize(plan.getDescription(), ' ');
        // Uses only the first package's credit count; an empty package list would throw here.
        giftCreditsNumber = plan.getPackageList().get(0).getCredits().intValue();
        // The format string takes the sender first and the capitalized label second.
        senderDetails.setText(String.format(sentYouGiftCredit, response.getFrom(), giftCreditsLabel));
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Redeeming your Gift Credit...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Relies on showProgress having created the dialog, as onAcceptClick ensures before
        // redeeming.
        progressDialog.dismiss();
    }

    public void showError(String errorText, boolean showRetry) {
        loadingSpinner.setVisibility(View.GONE);
        Snackbar snack = Snackbar
                .make(findViewById(android.R.id.content), errorText, Snackbar.LENGTH_SHORT);

        // The retry path stays on screen until tapped and re-runs the details request, while a
        // redeem failure shows a short snackbar with no action.
        if (showRetry) {
            snack.setDuration(Snackbar.LENGTH_INDEFINITE);
            snack.setActionTextColor(Color.WHITE);
            snack.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner is shown again because showError hid it before displaying the
                    // snackbar.
                    loadingSpinner.setVisibility(View.VISIBLE);
                    getGiftDetails();
                }
            });
        }

        snack.show();
    }


    public void closeModal(boolean alreadRedeemedCode) {
        Intent returnIntent = new Intent();
        // If this runs before updateUI, the count is the default 0 and the label is null.
        returnIntent.putExtra("alreadyRedeemedCode", alreadRedeemedCode);
        returnIntent.putExtra("giftCreditsNumber", giftCreditsNumber);
        returnIntent.putExtra("giftCreditsLabel", giftCreditsLabel);
        this.setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }
}
