/*
 * Runs the checkout screen for buying one audiobook by card (through Stripe) or by PayPal (through
 * Braintree), then records the purchase locally. Setup begins by loading a client token in the
 * background. That token supplies both the Stripe setup-intent secret and the Braintree fragment.
 * The card path confirms a Stripe setup intent, and its result comes back through
 * onActivityResult. The PayPal path authorizes an account, and its result comes back as a nonce
 * callback. Both paths meet in savePaymentDetails, which reads the shared paymentMethod field to
 * tell the server which path was used, then buys the audiobook as a retail purchase and closes the
 * screen.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.request.SavePaymentDetailsRequest;
import com.solritra.controller.response.GenerateClientTokenResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.controller.response.SavePaymentDetailsResponse;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.StripeUtils;
import com.solritra.util.Utils;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectResource;

public class ALCPaymentInfoActivity extends BaseActivity implements PaymentMethodNonceCreatedListener,
        BraintreeErrorListener, BraintreeCancelListener, Validator.ValidationListener {

    /**
     * Stays null until loadBraintreeToken succeeds, so the PayPal button does nothing until then.
     */
    private BraintreeFragment braintreeFragment;
    private Stripe stripe;
    /**
     * Replaced with a new dialog on every showProgress call, so dismiss calls only close the most
     * recent one.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by whichever payment path is running and read by savePaymentDetails, so it must hold
     * that path's value before the server call is made.
     */
    private PaymentMethod paymentMethod;
    private String stripeKey;
    /**
     * Client secret of the Stripe setup intent created by the server; it stays null until the
     * token request succeeds and is passed to confirmSetupIntent.
     */
    private String stripeGeneratedClientToken;
    /**
     * Only told to report to this activity in afterViewsInjection; its success and failure
     * callbacks both end in the same flow as the other handlers.
     */
    private Validator validator = new Validator(this);

    @Inject
    BillingController controller;
    @Inject
    LibraryDAO libraryDAO;

    @Extra
    Integer audiobookId;
    @Extra
    String audiobookTitle;
    @Extra
    String coverUrl;
    @Extra
    Float price;
    @Extra
    Float promoPrice;
    @Extra
    Currency currency;

    @InjectResource(R.string.purchasing_audiobook_lc)
    String purchasingAudiobook;
    @InjectResource(R.string.buy_for_lc)
    String buyFor;
    @InjectResource(R.string.item_successfully_added_to_your_library_lc)
    String itemSuccessfullyAddedToYourLibrary;
    @InjectResource(R.string.payment_details_updated_lc)
    String paymentDetailsUpdated;
    @InjectResource(R.string.unexpected_error_try_again_lc)
    String unexpectedErrorTryAgain;
    @InjectResource(R.string.unexpected_error_try_again_with_code_lc)
    String unexpectedErrorTryAgainWithCode;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.audiobook_cover)
    ImageView cover;
    @ViewById(R.id.audiobook_title)
    TextView title;
    @ViewById(R.id.buy_for_txt)
    TextView buyForTxt;
    @ViewById(R.id.card_number_cvv_expiry_date)
    CardInputWidget cardInput;
    @ViewById(R.id.zip_code)
    EditText zipCode;
    @ViewById(R.id.purchase)
    Button purchase;
    @ViewById(R.id.paypal)
    Button paypal;
    @ViewById(R.id.or_lbl)
    TextView orLabel;
    @ViewById(R.id.terms_conditions)
    TextView termsConditions;
    @ViewById(R.id.uk_checkout_labels)
    View ukCheckoutLabels;
    @ViewById(R.id.emusic_ltd_lbl)
    TextView emusicLtdLabel;
    @ViewById(R.id.emusic_address_lbl)
    TextView emusicAddressLabel;


    @Override
    @AfterViews
    void afterViewsInjection() {
        super.afterViewsInjection();
        //toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.your_details_lc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs on a background thread, so the Braintree fragment and Stripe secret arrive later;
        // both payment buttons depend on it finishing.
        loadBraintreeToken();

        // The publishable key is picked per currency name, and the same key is given again to
        // PaymentConfiguration when a card is submitted.
        stripeKey = StripeUtils.getStripeKey(currency.name());
        stripe = new Stripe(this, stripeKey);

        Glide.with(this.getApplicationContext())
                .load(coverUrl)
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(cover);
        title.setText(audiobookTitle);
        // Turns the app currency into a display symbol, which requires the enum's toString to be a
        // valid ISO 4217 code; for example "USD" gives "$" in a US locale.
        String currencySymbol = java.util.Currency.getInstance(currency.toString()).getSymbol();
        // A positive promo price shows the regular price struck through, followed by the promo
        // price. For example, price 9.99 and promo 4.99 give buyFor + "$9.99" (struck) + " $4.99".
        // Otherwise the text is buyFor + "$9.99?".
        if (promoPrice != null && promoPrice > 0) {
            Typeface font = Typeface.createFromAsset(getAssets(), "MaisonNeue-Light.otf");

            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(String.format("%s%s", currencySymbol, price.toString()));
            // Keeps the struck-out price in the label's default colour, so only the strike and the
            // lighter font set it apart.
            spannableString.setSpan(new ForegroundColorSpan(buyForTxt.getTextColors().getDefaultColor()), 0, spannableString.length(), 0);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan("", font), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceBuilder.append(buyFor);
            priceBuilder.append(spannableString);
            priceBuilder.append(String.format(" %s%s", currencySymbol, promoPrice.toString()));


            buyForTxt.setText(priceBuilder);
        } else {
            buyForTxt.setText(String.format("%s%s%s?", buyFor, currencySymbol, price));
        }

        User currentUser = libraryDAO.getUser();
        // The extra checkout labels appear only for a stored user whose country code equals GB's
        // string form; with no stored user they are hidden.
        if (currentUser != null && currentUser.getCountryCode().equals(CountryCode.GB.toString())){
            ukCheckoutLabels.setVisibility(View.VISIBLE);
        } else{
            ukCheckoutLabels.setVisibility(View.GONE);
        }

        // BURST mode collects every failing rule in one pass, so onValidationFailed receives all
        // errors at once.
        validator.setValidationMode(Validator.Mode.BURST);
        validator.setValidationListener(this);

        //fonts
        Utils.setFont(title, "MaisonNeue-Bold.otf");
        Utils.setFont(buyForTxt, "MaisonNeue-Medium.otf");
        Utils.setFont(zipCode, "MaisonNeue-Bold.otf");
        Utils.setFont(purchase, "MaisonNeue-Bold.otf");
        Utils.setFont(orLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(paypal, "MaisonNeue-BoldItalic.otf");
        Utils.setFont(termsConditions, "MaisonNeue-Bold.otf");
        Utils.setFont(emusicLtdLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(emusicAddressLabel, "MaisonNeue-BookItalic.otf");
    }

    @Click(R.id.terms_conditions)
    void onTermsClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.solritra.com/tcs.html"));
        // Starts the browser only if some activity can handle the view intent, which avoids an
        // ActivityNotFoundException.
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    @Click(R.id.purchase)
    void onPurchaseClicked() {
        // Goes straight to the card setup step without asking the validator to check the fields
        // first.
        onValidationSucceeded();
    }

    @Click(R.id.paypal)
    void onPayPalClicked() {
        // Ignored until the background token load has created the fragment.
        if (braintreeFragment != null) {
            showProgress();
            // Asks for future-payments consent. The nonce arrives later in
            // onPaymentMethodNonceCreated, or onCancel or onError runs instead.
            PayPal.authorizeAccount(braintreeFragment, Collections.singletonList(PayPal.SCOPE_FUTURE_PAYMENTS));
            paymentMethod = PaymentMethod.PAYPAL_ZERO;
        }
    }

    @Background
    void loadBraintreeToken() {
        // A null response or a non-success status leaves both the fragment and the Stripe secret
        // unset, with no message shown.
        GenerateClientTokenResponse response = (GenerateClientTokenResponse) controller.generateClientToken();
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            try {
                stripeGeneratedClientToken = response.getStGeneratedClientToken();
                // Creating the fragment attaches it to this activity; registering this activity as
                // listener routes nonce, error and cancel callbacks back here.
                braintreeFragment = BraintreeFragment.newInstance(this, response.getBtGeneratedClientToken());
                braintreeFragment.addListener(this);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // PayPal result: the nonce is handed to the shared save-then-purchase step using the
        // PAYPAL_ZERO method set when the button was pressed.
        savePaymentDetails(paymentMethodNonce.getNonce());
    }

    @Override
    public void onError(Exception error) {
        showError(error.getLocalizedMessage());
    }

    @Override
    public void onCancel(int requestCode) {
        // Only hides the spinner; the user stays on this screen and can choose a payment method
        // again.
        progressDialog.dismiss();
    }

    /**
     * Runs on a background thread because it makes two blocking server calls in order. The payment
     * method is saved first, and only after that succeeds is the audiobook bought.
     */
    @Background
    void savePaymentDetails(String nonce) {
        SavePaymentDetailsRequest request = new SavePaymentDetailsRequest(paymentMethod, nonce);
        SavePaymentDetailsResponse response = (SavePaymentDetailsResponse) controller.savePaymentDetails(request);
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            // Sent before the purchase call, so listeners learn the method is saved even if the
            // purchase then fails.
            sendEvent(new PaymentMethodSavedEvent(true));
            User user = libraryDAO.getUser();
            // Marks the locally stored user as having a saved payment method, which is persisted
            // through save().
            user.setPaymentMethodSaved(true);
            user.save();
            PurchaseAudiobookRequest purchaseRequest = new PurchaseAudiobookRequest(audiobookId, PurchaseType.RETAIL);
            PurchaseAudiobookResponse purchaseResponse = (PurchaseAudiobookResponse) controller.purchaseAudiobook(purchaseRequest);
            if (purchaseResponse != null && purchaseResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                // Analytics and the local library save run only after the server confirms the
                // purchase, each using the full price rather than the promo price.
                googleAdWordsReporter.reportBuy(this, price);
                libraryTask.save(purchaseResponse.getLibraryAudiobook());
                localyticsReporter.reportRetailPurchase(purchaseResponse.getLibraryAudiobook().getAudiobook(), price, false, currency);
                googleAnalyticsReporter.reportAudiobookPurchase(purchaseResponse.getLibraryAudiobook().getAudiobook(), price, currency, PurchaseType.RETAIL, paymentMethod);
                // The dialog is dismissed here on a background thread, and then the UI update is
                // queued on the main thread before the activity finishes.
                progressDialog.dismiss();
                updateUi(purchaseResponse.getLibraryAudiobook());
                this.finish();
            } else {
                // Shows the server's own response text when there is one; if the purchase call
                // returned nothing, a generic message is used.
                String errorMessage = purchaseResponse != null ? purchaseResponse.getResponseText().toString() : unexpectedErrorTryAgain;
                showError(errorMessage);
            }
        } else if (response != null) {
            // The response can report that the method was saved while still carrying a billing
            // error. That case uses the payment-details message, with the error code filled into
            // its format string.
            if (response.isPaymentMethodSaved()) {
                showError(String.format(paymentDetailsUpdated, response.getBillingError()));
            } else {
                showError(String.format(unexpectedErrorTryAgainWithCode, response.getBillingError()));
            }
        } else {
            showError(unexpectedErrorTryAgain);
        }
    }

    @UiThread
    void updateUi(LibraryAudiobook libraryAudiobook) {
        // Posted on the UI thread so subscribers can refresh the library with the newly bought
        // item.
        bus.post(new AudiobookPurchasedEvent(libraryAudiobook));
        Snackbar.make(purchase, itemSuccessfullyAddedToYourLibrary,
                Snackbar.LENGTH_LONG)
                .show();
    }

    @UiThread
    void sendEvent(Object o) {
        bus.post(o);
    }

    @Override
    public void onValidationSucceeded() {
        // Runs for the card path. It builds billing details holding only the postal code and
        // confirms the Stripe setup intent with the server-created secret.
        showProgress();
        // Sets the global Stripe publishable key to the one chosen for this currency before any
        // Stripe call is made.
        PaymentConfiguration.init(getApplicationContext(), stripeKey);
        try {
            Address address = new Address(null, null, null,
                    null, zipCode.getText().toString(), null);

            com.stripe.android.model.PaymentMethod.BillingDetails builder = new com.stripe.android.model.PaymentMethod.BillingDetails.Builder()
                    .setAddress(address)
                    .build();

            // The widget returns null when card entry is not complete, and in that case no setup
            // intent is confirmed.
            PaymentMethodCreateParams.Card cardParams = cardInput.getPaymentMethodCard();
            if (cardParams != null) {
                ConfirmSetupIntentParams setupParams =
                        ConfirmSetupIntentParams.create(PaymentMethodCreateParams.create(cardParams, builder),
                                stripeGeneratedClientToken);
                // Starts Stripe's confirmation, which may open an authentication screen; the
                // result is delivered to onActivityResult.
                stripe.confirmSetupIntent(this, setupParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(unexpectedErrorTryAgain);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @UiThread
    void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // The message format takes the audiobook title as its only argument.
        progressDialog.setMessage(String.format(purchasingAudiobook, audiobookTitle));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String error) {
        // Every error route passes through here, so the spinner is always closed before the
        // snackbar appears.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(purchase, error,
                Snackbar.LENGTH_LONG)
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stripe checks whether this result belongs to a setup confirmation. On success, the
        // confirmed intent's payment method id becomes the token for the shared save step.
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(@NonNull SetupIntentResult result) {
                // Set before saving so the server and analytics record a Stripe card payment.
                paymentMethod = PaymentMethod.CREDIT_CARD_STRIPE;
                savePaymentDetails(result.getIntent().getPaymentMethodId());
            }

            @Override
            public void onError(@NonNull Exception e) {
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
        String error = "";
        // Joins each error's collated message with a trailing newline into one snackbar text; an
        // empty list gives an empty message.
        for (ValidationError validationError : errors) {
            error += validationError.getCollatedErrorMessage(this).concat("\n");
        }
        showError(error);
    }

    //menu + actionbar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen without starting any payment.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
