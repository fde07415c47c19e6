/*
 * Collects a subscriber's payment method, either a card through a Stripe SetupIntent or PayPal
 * through Braintree, and saves it to the backend. afterViewsInjection styles the screen, shows the
 * UK-only labels for GB users and starts loadBraintreeToken in the background. That call fills
 * stripe, stripeKey and the client tokens that the later steps depend on. The card flow runs
 * onContinueClicked → onValidationSucceeded → stripe.confirmSetupIntent → onActivityResult →
 * savePaymentDetails, and the PayPal flow runs onPayPalClicked → Braintree →
 * onPaymentMethodNonceCreated → savePaymentDetails. The shared paymentMethod field, set along each
 * path, tells the save request which kind of token it carries.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.SavePaymentDetailsRequest;
import com.solritra.controller.response.GenerateClientTokenResponse;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.controller.response.SavePaymentDetailsResponse;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.StripeUtils;
import com.solritra.util.Utils;
import com.solritra.view.layout.CustomTextInputLayout;
import com.google.android.material.snackbar.Snackbar;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.Address;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardInputWidget;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.Collections;
import java.util.List;

public class SubscriberPaymentInfoActivity
        extends BaseActivity
        implements PaymentMethodNonceCreatedListener,
                   BraintreeErrorListener,
                   BraintreeCancelListener,
                   Validator.ValidationListener
{

    // Fields --------------------------------------------------------------------------------

    @ViewById(R.id.activity_your_details_toolbar)
    Toolbar toolbar;

    //UK Checkout
    @ViewById(R.id.uk_checkout_labels)
    View ukCheckoutLabels;

    @ViewById(R.id.activity_your_details_checkout_address)
    TextView emusicAddressLabel;

    @ViewById(R.id.activity_your_details_emusic_ltd)
    TextView emusicLtdLabel;

    @ViewById(R.id.activity_your_details_et_zip_code)
    EditText zipCode;

    @ViewById(R.id.activity_your_details_ll_zip_container)
    CustomTextInputLayout zipCodeLayout;

    @ViewById(R.id.activity_your_details_tv_terms)
    TextView termsConditions;

    @ViewById(R.id.activity_your_details_or_label)
    TextView orLabel;

    @ViewById(R.id.activity_your_details_bt_paypal)
    Button paypal;

    @ViewById(R.id.activity_your_details_card_input_widget)
    CardInputWidget cardInput;

    /**
     * Also used as the anchor view for every Snackbar shown by showError.
     */
    @ViewById(R.id.activity_your_details_bt_continue)
    Button _continue;

    @Bean
    BillingController controller;

    @Bean
    LibraryDAO libraryDAO;

    @Bean
    AccountController accountController;

    @StringRes
    String unexpectedErrorTryAgain;

    /**
     * Used as a format string whose argument is the billing error from the save response.
     */
    @StringRes
    String unexpectedErrorTryAgainWithCode;

    /**
     * Also a format string filled with the billing error, shown when the backend reports the
     * method saved but billing failed.
     */
    @StringRes
    String paymentDetailsUpdated;

    @StringRes
    String updatingBillingInformation;

    /**
     * Stays null until loadBraintreeToken gets a successful location with a country; the same
     * holds for stripe.
     */
    private String stripeKey;
    private Stripe stripe;
    /**
     * Client secret of the Stripe SetupIntent, passed to ConfirmSetupIntentParams when a card is
     * confirmed.
     */
    private String stripeGeneratedClientToken;
    private String userCurrency;
    /**
     * Set just before each flow saves, because savePaymentDetails reads it to build the request.
     */
    private PaymentMethod paymentMethod;
    private ProgressDialog progressDialog;
    /**
     * Null until the client-token request succeeds, and the PayPal button does nothing while it is
     * null.
     */
    private BraintreeFragment braintreeFragment;

    /**
     * BURST mode is set later in afterViewsInjection, so every failing rule is reported in one
     * onValidationFailed call.
     */
    private Validator validator = new Validator(this);

    // Overridden methods ------------------------------------------------------------------



    @Override
    void afterViewsInjection()
    {
        super.afterViewsInjection();
        // Sets multiple info to the toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.your_details_lc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(zipCode, "MaisonNeue-Bold.otf");
        Utils.setFont(orLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(paypal, "MaisonNeue-BoldItalic.otf");
        Utils.setFont(termsConditions, "MaisonNeue-Bold.otf");
        Utils.setFont(_continue, "MaisonNeue-Bold.otf");
        Utils.setFont(emusicLtdLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(emusicAddressLabel, "MaisonNeue-BookItalic.otf");

        // The hint text of the TextInputLayout is styled separately from its EditText, so the same
        // font is applied to both hint states.
        Typeface font = Typeface.createFromAsset(getAssets(), "MaisonNeue-Bold.otf");
        zipCodeLayout.setExpandedTypeface(font);
        zipCodeLayout.setCollapsedTypeface(font);
        zipCodeLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        zipCodeLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        // Runs asynchronously, so stripe and braintreeFragment can still be null when the user
        // first taps a button.
        loadBraintreeToken();

        validator.setValidationMode(Validator.Mode.BURST);
        validator.setValidationListener(this);

        User user = libraryDAO.getUser();
        // A missing user or any country code other than the GB enum name hides the UK checkout
        // labels.
        if (user != null && user.getCountryCode().equals(CountryCode.GB.toString())) {
            ukCheckoutLabels.setVisibility(View.VISIBLE);
        } else {
            ukCheckoutLabels.setVisibility(View.GONE);
        }
    }

    // Click Listeners ---------------------------------------------------------------------

    @Click
    void onTermsClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobook-shop.example/tcs.html"));
        // Starts the browser only if some app can handle the view intent, which avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    @Click
    void onContinueClicked() {
        // Goes straight to onValidationSucceeded, which starts the card flow.
        onValidationSucceeded();
    }

    @Click
    void onPayPalClicked() {
        if (braintreeFragment != null) {
            showProgress();
            // Requests future-payment consent; the nonce arrives later through
            // onPaymentMethodNonceCreated, and paymentMethod is set before then.
            PayPal.authorizeAccount(braintreeFragment, Collections.singletonList(PayPal.SCOPE_FUTURE_PAYMENTS));
            paymentMethod = PaymentMethod.PAYPAL_ZERO;
        }
    }



    // Helper Methods ----------------------------------------------------------------------


    @Background
    void loadBraintreeToken() {
        // The location lookup is made first because the user's currency chooses the Stripe key; if
        // it fails, stripe stays null.
        GetLocationResponse locationResponse = accountController.getLocation();
        if (locationResponse != null && locationResponse.getResponseStatus() == ResponseStatus.SUCCESS &&
                locationResponse.getCountry() != null) {
            userCurrency = locationResponse.getCountry().getCurrency();
            stripeKey = StripeUtils.getStripeKey(userCurrency);
            stripe = new Stripe(this, stripeKey);
        }
        // A single response carries both the Stripe client secret and the Braintree token.
        GenerateClientTokenResponse response = (GenerateClientTokenResponse) controller.generateClientToken();
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            try {
                //stripe data
                stripeGeneratedClientToken = response.getStGeneratedClientToken();

                //Braintree data
                braintreeFragment = BraintreeFragment.newInstance(this, response.getBtGeneratedClientToken());
                braintreeFragment.addListener(this);
            } catch (InvalidArgumentException e) {
                // If the token is rejected, braintreeFragment stays null, so PayPal taps are
                // ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        savePaymentDetails(paymentMethodNonce.getNonce());
    }

    @Override
    public void onError(Exception exception) {
        showError(exception.getLocalizedMessage());
    }

    @Override
    public void onCancel(int requestCode) {
        // Closes the dialog that onPayPalClicked opened when the user backs out of PayPal.
        progressDialog.dismiss();
    }

    @Background
    void savePaymentDetails(String nonce) {
        // nonce is a Braintree nonce when paymentMethod is PAYPAL_ZERO and a Stripe payment method
        // id when it is CREDIT_CARD_STRIPE.
        SavePaymentDetailsRequest request = new SavePaymentDetailsRequest(paymentMethod, nonce);
        SavePaymentDetailsResponse response = (SavePaymentDetailsResponse) controller.savePaymentDetails(request);
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            // On success it posts the event, stores the saved flag on the local user, closes the
            // dialog and leaves the screen.
            sendEvent(new PaymentMethodSavedEvent(true));
            User user = libraryDAO.getUser();
            user.setPaymentMethodSaved(true);
            user.save();
            progressDialog.dismiss();
            finish();
        } else if (response != null) {
            // A response that is not a success but has the method saved gets the
            // paymentDetailsUpdated message; other failures get the error-code message.
            if (response.isPaymentMethodSaved()) {
                showError(String.format(paymentDetailsUpdated, response.getBillingError()));
            } else {
                showError(String.format(unexpectedErrorTryAgainWithCode, response.getBillingError()));
            }
        } else {
            // A null response means the request itself failed, so the generic message is shown.
            showError(unexpectedErrorTryAgain);
        }
    }

    @UiThread
    void sendEvent(Object event) {
        // Posts on the UI thread because savePaymentDetails calls this from a background thread.
        bus.post(event);
    }

    @UiThread
    void showProgress() {
        // A new dialog is created on each call, so progressDialog always refers to the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(updatingBillingInformation);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String error) {

        // The null check covers errors that arrive before showProgress has ever run, such as
        // validation failures.
        if (this.progressDialog != null)
            progressDialog.dismiss();

        Snackbar.make(_continue, error, Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void onValidationSucceeded() {
        showProgress();
        // Stripe is configured with the currency-specific key chosen in loadBraintreeToken.
        PaymentConfiguration.init(getApplicationContext(), stripeKey);
        try {
            com.stripe.android.model.PaymentMethod.BillingDetails billingDetails =
                    new com.stripe.android.model.PaymentMethod.BillingDetails.Builder()
                            .setAddress(new Address(null, null, null, null, zipCode.getText().toString(), null))
                            .build();

            PaymentMethodCreateParams.Card card = cardInput.getPaymentMethodCard();
            // getPaymentMethodCard returns null when the card widget's input is incomplete or
            // invalid; in that case nothing is sent to Stripe.
            if (card != null) {
                PaymentMethodCreateParams paymentMethodParams =
                        PaymentMethodCreateParams.create(card, billingDetails);
                ConfirmSetupIntentParams confirmParams =
                        ConfirmSetupIntentParams.create(paymentMethodParams, stripeGeneratedClientToken);
                // The outcome does not come back here; it arrives through onActivityResult.
                stripe.confirmSetupIntent(this, confirmParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(unexpectedErrorTryAgain);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle the result of stripe.confirmSetupIntent
        super.onActivityResult(requestCode, resultCode, data);
        // Stripe checks whether requestCode belongs to its setup confirmation and calls this
        // callback only for its own requests.
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(SetupIntentResult result) {
                // paymentMethod is set before the save so the request is tagged as a Stripe card.
                paymentMethod = PaymentMethod.CREDIT_CARD_STRIPE;
                savePaymentDetails(result.getIntent().getPaymentMethodId());
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showError(e.getLocalizedMessage());
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        //Collate all error messages and show them in a snackbar
        String collatedErrors = "";
        for (ValidationError error : errors) {
            // Each error's messages are followed by a newline, so two errors "A" and "B" become
            // "A\nB\n" in one Snackbar.
            collatedErrors += error.getCollatedErrorMessage(this).concat("\n");
        }
        showError(collatedErrors);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen and reports the item as handled; every
            // other item is passed to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
