/*
 * Lets the user buy one or three gift credits and pay with a saved payment method, a new card
 * through Stripe, or PayPal through Braintree. On creation it starts loading the Stripe key and
 * the Braintree and Stripe client tokens. Each resume reloads the saved payment method and the
 * gift plans in background tasks, and their results are drawn on the UI thread. Tapping an option
 * fills the selected plan fields. Confirming then confirms a Stripe SetupIntent or reuses the
 * saved method, while PayPal instead waits for a nonce. New methods go through savePaymentDetails
 * before BuyGiftCreditInformationActivity opens with request code 9876, and a RESULT_OK from it
 * finishes this screen with RESULT_OK.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.CreditCardDetails;
import com.solritra.controller.model.Plan;
import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.SavePaymentDetailsRequest;
import com.solritra.controller.response.GenerateClientTokenResponse;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.SavePaymentDetailsResponse;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.CustomTypefaceSpan;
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

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Acts as its own listener for Saripaar validation and for Braintree errors, cancellations and
 * PayPal nonces, so those callbacks land in the methods below once braintreeFragment has
 * registered it.
 */
@EActivity(R.layout.activity_buy_gift_credit)
public class BuyGiftCreditActivity extends BaseActivity implements Validator.ValidationListener, BraintreeErrorListener,
        BraintreeCancelListener, PaymentMethodNonceCreatedListener {

    /**
     * Pricing id of the chosen gift plan; it stays -1 until one of the gift options is tapped, and
     * it is passed on to the information screen.
     */
    private Integer selectedPlanPricingId = -1;
    private String selectedGiftLabel;
    /**
     * Set to 1 or 3 by the option tapped; it is 0 before any choice.
     */
    private int selectedGiftCount;
    /**
     * Method sent with the purchase: the saved one loaded from the server, PAYPAL_ZERO after
     * starting PayPal, or CREDIT_CARD_STRIPE after a confirmed card setup. Null means no method,
     * which makes confirm ask for payment details.
     */
    private PaymentMethod paymentMethod;

    /**
     * Filled by updateGiftInfo from the first and second plans of the plan list; the three-gift id
     * stays null when that option is hidden.
     */
    private Integer oneGiftPlanPricingId;
    private Integer threeGiftPlanPricingId;

    @Bean
    LibraryDAO libraryDAO;

    @Bean
    AccountController accountController;

    @Bean
    BillingController billingController;

    @ViewById
    Button confirmButton;

    @ViewById
    View oneGiftContainer;

    @ViewById
    TextView purchaseGiftLabel;

    @ViewById
    TextView oneGiftCreditLabel;

    @ViewById
    TextView threeGiftCreditLabel;

    @ViewById
    TextView oneGiftPrice;

    @ViewById
    TextView threeGiftPrice;

    @ViewById
    View threeGiftContainer;

    @ViewById
    View paymentDetailsContainer;

    @ViewById
    TextView giftOptionsLabel;

    @ViewById
    TextView paymentDetailsLabel;

    @ViewById
    TextView orUseLabel;

    @ViewById
    ImageView savedCreditCardIcon;

    @ViewById
    TextView cardNumber;

    @ViewById
    Button changePaymentInfo;

    @ViewById
    ImageView changePaymentArrow;

    @ViewById
    CardInputWidget cardInput;

    @ViewById
    Button _continue;

    @ViewById
    TextView orLabel;

    @ViewById
    ImageButton payPal;

    @ViewById
    TextView termsOfUseLabel;

    @ViewById
    Toolbar toolbar;

    @ViewById
    EditText zipCode;

    @ViewById
    CustomTextInputLayout zipCodeLayout;

    @StringRes
    String noPaymentDetails;

    @StringRes(R.string.loading_gift_details)
    String loadingGiftDetailsStr;

    @StringRes(R.string.loading_payment_details)
    String loadingPaymentDetailsStr;

    @StringRes
    String providePaymentDetails;

    @StringRes(R.string.an_unexpected_error_occurred_please_try_again)
    String unexpectedErrorTryAgain;

    @StringRes(R.string.an_unexpected_error_occurred_please_try_again_with_code)
    String unexpectedErrorTryAgainWithCode;

    @StringRes(R.string.updated_payment_details_failed)
    String paymentDetailsUpdated;

    @StringRes
    String updatingBillingInformation;

    /**
     * Holds the latest dialog from showProgress; showError, onCancel, onStop and the Stripe error
     * path dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in loadBraintreeToken once a client token is generated; until then PayPal taps are
     * ignored.
     */
    private BraintreeFragment braintreeFragment;

    /**
     * Key chosen by StripeUtils from the currency of the user's location; stripe stays null if the
     * location lookup fails.
     */
    private String stripeKey;
    private Stripe stripe;
    /**
     * Stripe client secret from generateClientToken, used to confirm the SetupIntent for a newly
     * entered card.
     */
    private String stripeGeneratedClientToken;

    /**
     * True while the matching background request runs; meanwhile the click handlers refuse to
     * proceed and show a loading message.
     */
    private boolean loadingGiftDetails;
    private boolean loadingPaymentDetails;
    private Validator validator;
    /**
     * Set from the user's country in afterViewsInjection; it decides whether updateGiftInfo reads
     * the second plan.
     */
    private boolean showThreeGiftCreditsOption;

    /**
     * The validator is built against this activity so Saripaar can report back through
     * onValidationSucceeded and onValidationFailed.
     */
    public BuyGiftCreditActivity() {
        super();
        validator = new Validator(this);
    }

    @Override
    @AfterViews
    void afterViewsInjection() {
        super.afterViewsInjection();

        // The up arrow in the toolbar is handled by onOptionsItemSelected, which finishes the
        // activity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_buy_gift_credit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(paymentDetailsLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(orUseLabel, "MaisonNeue-BoldItalic.otf");
        Utils.setFont(giftOptionsLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(changePaymentInfo, "Georgia-Italic.ttf");
        Utils.setFont(purchaseGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(cardNumber, "MaisonNeue-Demi.otf");
        Utils.setFont(_continue, "MaisonNeue-Bold.otf");
        Utils.setFont(orLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(oneGiftCreditLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(threeGiftCreditLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(oneGiftPrice, "Georgia.ttf");
        Utils.setFont(threeGiftPrice, "Georgia.ttf");
        // These typefaces are reused for the zip code hint and for the spans of the terms label.
        Typeface georgia_italic = Typeface.createFromAsset(getAssets(), "Georgia-Italic.ttf");
        Typeface maisonneue_bold = Typeface.createFromAsset(getAssets(), "MaisonNeue-Bold.otf");

        zipCodeLayout.setExpandedTypeface(maisonneue_bold);
        zipCodeLayout.setCollapsedTypeface(maisonneue_bold);
        zipCodeLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        zipCodeLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        // The terms label is a bold lead-in followed by the terms text, underlined and in Georgia
        // italic; tapping the whole label opens the gift details screen.
        SpannableStringBuilder termsAndConditionsText = new SpannableStringBuilder();
        SpannableString byClickingText = new SpannableString(getString(R.string.by_clicking));
        byClickingText.setSpan(new CustomTypefaceSpan("", maisonneue_bold), 0, byClickingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditionsText.append(byClickingText);

        SpannableString luxuriousText = new SpannableString(getString(R.string.gift_terms_and_conditions));
        luxuriousText.setSpan(new UnderlineSpan(), 0, luxuriousText.length(), 0);
        luxuriousText.setSpan(new CustomTypefaceSpan("", georgia_italic), 0, luxuriousText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditionsText.append(luxuriousText);

        termsOfUseLabel.setText(termsAndConditionsText);

        // Runs in the background, so stripe and braintreeFragment stay null until it completes;
        // the PayPal click and the Stripe result paths check for that.
        loadBraintreeToken();
        validator.setValidationListener(this);
        validator.setValidationMode(Validator.Mode.BURST);

        // Only users whose stored country code matches US get the three-credit option; everyone
        // else sees a single plan.
        if (libraryDAO.getUser().getCountryCode().equals(CountryCode.US.toString())) {
            showThreeGiftCreditsOption = true;
            threeGiftContainer.setVisibility(View.VISIBLE);
        } else {
            showThreeGiftCreditsOption = false;
            threeGiftContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the saved-method display first, because updateCreditCardInfo leaves it unchanged
        // for payment methods it has no case for.
        cardNumber.setText("");
        savedCreditCardIcon.setImageResource(R.drawable.ic_unknown_cc_amb);

        // Both loads run on background threads and may finish in either order; each one raises and
        // lowers its own loading flag.
        loadSavedPaymentDetails();
        loadGiftDetails();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The dialog is not cancelable, so it is dismissed here in case a request or the next
        // screen left it showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // These ids match the @Background annotations; savePaymentDetails has no id, so a save
        // already running is not cancelled here.
        BackgroundExecutor.cancelAll("load_gift_details", true);
        BackgroundExecutor.cancelAll("load_payment_details", true);
        BackgroundExecutor.cancelAll("load_brain_tree_token", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests plans of the TAF_BONUS family; on success updateGiftInfo draws them, otherwise an
     * error is shown that includes the server's response text when there is a response.
     */
    @Background(id = "load_gift_details")
    void loadGiftDetails() {
        // The flag is raised only once this task actually starts running, and lowered right after
        // the UI update has been queued.
        loadingGiftDetails = true;
        GetAvailablePlanListByFamilyListRequest request = new GetAvailablePlanListByFamilyListRequest(FamilyType.TAF_BONUS);
        GetAvailablePlanListByFamilyListResponse response = (GetAvailablePlanListByFamilyListResponse) billingController.getAvailablePlanListByFamilyList(request);
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            updateGiftInfo(response);
        } else {
            showError(response != null ? String.format(unexpectedErrorTryAgainWithCode, response.getResponseText())
                                        : unexpectedErrorTryAgain);
        }
        loadingGiftDetails = false;
    }

    /**
     * Passes the response straight to updateCreditCardInfo, which treats null or a failed status
     * as no payment details.
     */
    @Background(id = "load_payment_details")
    void loadSavedPaymentDetails() {
        loadingPaymentDetails = true;
        GetSavedPaymentDetailsResponse response = (GetSavedPaymentDetailsResponse) billingController.getSavedPaymentDetails();

        updateCreditCardInfo(response);
        loadingPaymentDetails = false;
    }

    /**
     * Sets up both payment providers: Stripe from the location's currency, then Braintree and the
     * Stripe client secret from one generateClientToken response.
     */
    @Background(id = "load_brain_tree_token")
    void loadBraintreeToken() {
        GetLocationResponse locationResponse = accountController.getLocation();
        if (locationResponse != null && locationResponse.getResponseStatus() == ResponseStatus.SUCCESS
                && locationResponse.getCountry() != null) {
            stripeKey = StripeUtils.getStripeKey(locationResponse.getCountry().getCurrency());
            stripe = new Stripe(this, stripeKey);
        }

        GenerateClientTokenResponse response = (GenerateClientTokenResponse) billingController.generateClientToken();
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            try {
                stripeGeneratedClientToken = response.getStGeneratedClientToken();
                // An invalid Braintree token is only logged; braintreeFragment then stays null and
                // PayPal taps do nothing.
                braintreeFragment = BraintreeFragment.newInstance(this, response.getBtGeneratedClientToken());
                braintreeFragment.addListener(BuyGiftCreditActivity.this);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the PayPal nonce or the Stripe payment method id, together with the current
     * paymentMethod, to the server; it runs after PayPal's nonce callback or after a successful
     * Stripe card setup.
     */
    @Background
    void savePaymentDetails(String nonce) {
        SavePaymentDetailsRequest request = new SavePaymentDetailsRequest(paymentMethod, nonce);
        SavePaymentDetailsResponse response = (SavePaymentDetailsResponse) billingController.savePaymentDetails(request);
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            // On success the app is told a method is saved and the local user is marked. The
            // information screen then opens on the UI thread with the same extras as the
            // saved-method path in onValidationSucceeded.
            sendEvent(new PaymentMethodSavedEvent(true));
            User user = libraryDAO.getUser();
            user.setPaymentMethodSaved(true);
            user.save();
            progressDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BuyGiftCreditInformationActivity_.intent(BuyGiftCreditActivity.this)
                            .planPricingId(selectedPlanPricingId)
                            .paymentMethod(paymentMethod)
                            .selectedGiftCount(selectedGiftCount)
                            .selectedGiftLabel(selectedGiftLabel)
                            .startForResult(9876);
                }
            });
        } else {
            // Clearing the method makes a later confirm ask for payment details instead of reusing
            // the one that failed to save.
            paymentMethod = null;
            if (response != null) {
                // Two message templates: one when the server reports a method is saved despite the
                // error, otherwise the generic error with code; both are filled with the billing
                // error text.
                if (response.isPaymentMethodSaved()) {
                    showError(String.format(paymentDetailsUpdated, response.getBillingError()));
                } else {
                    showError(String.format(unexpectedErrorTryAgainWithCode, response.getBillingError()));
                }
            } else {
                showError(unexpectedErrorTryAgain);
            }
        }
    }

    /**
     * Posting happens on the UI thread because savePaymentDetails calls this from a background
     * thread.
     */
    @UiThread
    void sendEvent(Object event) {
        bus.post(event);
    }

    /**
     * Draws the saved payment method and stores it in paymentMethod; on failure or a null response
     * it shows no payment details and clears paymentMethod.
     */
    @UiThread
    void updateCreditCardInfo(GetSavedPaymentDetailsResponse response) {
        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            paymentMethod = response.getPaymentMethod();
            if (paymentMethod == PaymentMethod.CREDIT_CARD || paymentMethod == PaymentMethod.CREDIT_CARD_ZERO) {
                CreditCardDetails creditCardDetails = response.getCreditCardDetails();
                cardNumber.setText(String.format("%s ending in %s", creditCardDetails.getCardType(),
                        creditCardDetails.getLastFourDigits()));
                // Card type strings are matched exactly, and any other spelling gets the unknown
                // card icon. For example, type "Visa" with last digits "1234" shows "Visa ending
                // in 1234" with the Visa icon.
                switch (creditCardDetails.getCardType()) {
                    case "Visa":
                        savedCreditCardIcon.setImageResource(R.drawable.ic_visa_amb);
                        break;
                    case "MasterCard":
                        savedCreditCardIcon.setImageResource(R.drawable.ic_master_amb);
                        break;
                    case "American Express":
                        savedCreditCardIcon.setImageResource(R.drawable.ic_amex_amb);
                        break;
                    case "Discover":
                        savedCreditCardIcon.setImageResource(R.drawable.ic_discover_amb);
                        break;
                    default:
                        savedCreditCardIcon.setImageResource(R.drawable.ic_unknown_cc_amb);
                        break;
                }
            } else if (paymentMethod == PaymentMethod.PAYPAL || paymentMethod == PaymentMethod.PAYPAL_MOBILE) {
                cardNumber.setText(response.getPaypalEmail());
                savedCreditCardIcon.setImageResource(R.drawable.ic_paypal_amb);
            } else if (paymentMethod == null) {
                cardNumber.setText(noPaymentDetails);
                savedCreditCardIcon.setImageResource(R.drawable.ic_unknown_cc_amb);
            }
        } else {
            paymentMethod = null;
            cardNumber.setText(noPaymentDetails);
            savedCreditCardIcon.setImageResource(R.drawable.ic_unknown_cc_amb);
        }
    }

    /**
     * Expects plan 0 to be the one-gift plan and, when the three-gift option is shown, plan 1 to
     * be the three-gift plan. The currency of plan 0 supplies the symbol for both prices.
     */
    @UiThread
    public void updateGiftInfo(GetAvailablePlanListByFamilyListResponse getAvailablePlanListByFamilyListResponse) {
        // Price strings are parsed as float and printed with grouping and two decimals. For
        // example, in an English locale "1234.5" becomes "1,234.50" and "9" becomes "9.00", each
        // prefixed by the currency symbol.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###,##0.00");

        Plan onePlan = getAvailablePlanListByFamilyListResponse.getPlanList().get(0);
        Currency currencyObj = Currency.getInstance(onePlan.getCurrency().toString());
        String currencySymbol = currencyObj.getSymbol();
        oneGiftPlanPricingId = onePlan.getPlanPricingId();
        float onePrice = Float.parseFloat(onePlan.getPrice());
        oneGiftPrice.setText(String.format("%s%s", currencySymbol, decimalFormat.format(onePrice)));
        // capitalizeFully lowercases the rest of each space-separated word, so "gift CREDIT"
        // becomes "Gift Credit".
        oneGiftCreditLabel.setText(WordUtils.capitalizeFully(onePlan.getDescription(), ' '));

        if (showThreeGiftCreditsOption) {
            Plan threePlan = getAvailablePlanListByFamilyListResponse.getPlanList().get(1);
            threeGiftPlanPricingId = threePlan.getPlanPricingId();
            float threePrice = Float.parseFloat(threePlan.getPrice());
            threeGiftPrice.setText(String.format("%s%s", currencySymbol, decimalFormat.format(threePrice)));
            threeGiftCreditLabel.setText(WordUtils.capitalizeFully(threePlan.getDescription(), ' '));
        }
    }

    /**
     * Selecting an option enables the confirm button, records the plan id, label and count, and
     * moves the orange highlight to the tapped container.
     */
    @Click(R.id.oneGiftContainer)
    void onOneGiftClicked() {
        if (loadingGiftDetails) {
            showError(loadingGiftDetailsStr);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.BLACK);
            confirmButton.setBackgroundResource(R.drawable.filled_orange_button);
            selectedPlanPricingId = oneGiftPlanPricingId;
            // The label read back here is the capitalized plan description that updateGiftInfo
            // set.
            selectedGiftLabel = oneGiftCreditLabel.getText().toString();
            selectedGiftCount = 1;
            oneGiftContainer.setBackgroundResource(R.drawable.gift_orange_button);
            threeGiftContainer.setBackgroundResource(R.drawable.gift_gray_button);
        }
    }

    /**
     * Works like onOneGiftClicked but for the three-gift plan, with a count of 3.
     */
    @Click(R.id.threeGiftContainer)
    void onThreeGiftClicked() {
        if (loadingGiftDetails) {
            showError(loadingGiftDetailsStr);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.BLACK);
            confirmButton.setBackgroundResource(R.drawable.filled_orange_button);
            selectedPlanPricingId = threeGiftPlanPricingId;
            selectedGiftLabel = threeGiftCreditLabel.getText().toString();
            selectedGiftCount = 3;
            oneGiftContainer.setBackgroundResource(R.drawable.gift_gray_button);
            threeGiftContainer.setBackgroundResource(R.drawable.gift_orange_button);
        }
    }

    /**
     * PayPal needs the Braintree fragment; without it the tap is silently ignored.
     */
    @Click(R.id.payPal)
    void onPayPalClicked() {
        if (braintreeFragment != null) {
            showProgress(updatingBillingInformation);
            // The result comes back later through onPaymentMethodNonceCreated, onCancel or
            // onError. By then paymentMethod is already PAYPAL_ZERO, so savePaymentDetails sends
            // that method.
            PayPal.authorizeAccount(braintreeFragment, Collections.singletonList(PayPal.SCOPE_FUTURE_PAYMENTS));
            paymentMethod = PaymentMethod.PAYPAL_ZERO;
        }
    }

    @Click(R.id.termsOfUseLabel)
    public void onTermsOfUseClick() {
        BuyGiftCreditDetailsActivity_.intent(this).start();
    }

    /**
     * Toggles the payment details form and turns the arrow 180 degrees about its center over 250
     * ms; fill-after keeps the arrow at its end angle.
     */
    @Click(R.id.changePaymentInfo)
    public void onChangePaymentClick() {
        float fromDegrees;
        float toDegrees;

        if (paymentDetailsContainer.getVisibility() == View.VISIBLE) {
            paymentDetailsContainer.setVisibility(View.GONE);
            fromDegrees = 180.0f;
            toDegrees = 0.0f;
        } else {
            paymentDetailsContainer.setVisibility(View.VISIBLE);
            fromDegrees = 0.0f;
            toDegrees = 180.0f;
        }

        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(250);
        changePaymentArrow.startAnimation(rotateAnimation);
    }

    /**
     * Confirm waits until both loads have finished, then goes straight to onValidationSucceeded
     * without running the validator.
     */
    @Click(R.id.confirmButton)
    public void onConfirmClick() {
        if (loadingGiftDetails) {
            showError(loadingGiftDetailsStr);
        } else if (loadingPaymentDetails) {
            showError(loadingPaymentDetailsStr);
        } else {
            onValidationSucceeded();
        }
    }

    /**
     * Each call creates a new non-cancelable dialog and replaces the field, so the other methods
     * dismiss only the latest one.
     */
    void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Order of choice: a card typed into the card widget comes first, then the saved method; with
     * neither, the user is asked for payment details.
     */
    @Override
    public void onValidationSucceeded() {
        showProgress(updatingBillingInformation);
        // Stripe is configured with the key from loadBraintreeToken before any card confirmation.
        PaymentConfiguration.init(getApplicationContext(), stripeKey);
        try {
            // Only the postal code from the zip field is sent as the billing address.
            com.stripe.android.model.PaymentMethod.BillingDetails billingDetails = new com.stripe.android.model.PaymentMethod.BillingDetails.Builder()
                    .setAddress(new Address(null, null, null, null, zipCode.getText().toString(), null))
                    .build();
            PaymentMethodCreateParams.Card card = cardInput.getPaymentMethodCard();
            if (card != null) {
                ConfirmSetupIntentParams confirmSetupIntentParams = ConfirmSetupIntentParams
                        .create(PaymentMethodCreateParams.create(card, billingDetails), stripeGeneratedClientToken);
                // The SetupIntent result returns through onActivityResult, and the progress dialog
                // stays up until then.
                stripe.confirmSetupIntent(this, confirmSetupIntentParams);
            } else if (paymentMethod == null) {
                showError(providePaymentDetails);
            } else {
                // The saved method needs no server save, so the information screen opens directly;
                // onStop dismisses the progress dialog once this screen is covered.
                BuyGiftCreditInformationActivity_.intent(this)
                        .planPricingId(selectedPlanPricingId)
                        .paymentMethod(paymentMethod)
                        .selectedGiftCount(selectedGiftCount)
                        .selectedGiftLabel(selectedGiftLabel)
                        .startForResult(9876);
            }
        } catch (Exception e) {
            // Any exception while building or confirming the card setup shows the generic error
            // and drops the dialog.
            e.printStackTrace();
            showError(unexpectedErrorTryAgain);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stripe is only set up once the location lookup has succeeded
        if (stripe == null) {
            return;
        }

        // Stripe matches the request code against its own setup confirmation. On success, the
        // confirmed payment method id is saved to the server as CREDIT_CARD_STRIPE.
        stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
            @Override
            public void onSuccess(@NonNull SetupIntentResult result) {
                // A new dialog covers the wait for savePaymentDetails, which dismisses it on
                // success, or through showError on failure.
                showProgress(updatingBillingInformation);
                paymentMethod = PaymentMethod.CREDIT_CARD_STRIPE;
                String paymentMethodId = result.getIntent().getPaymentMethodId();
                savePaymentDetails(paymentMethodId);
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

    /**
     * Builds one message with each collated error on its own line, so two errors A and B give
     * "A\nB\n", shown in a single Snackbar.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        String message = "";
        for (ValidationError error : errors) {
            message = message.concat(error.getCollatedErrorMessage(this)).concat("\n");
        }
        showError(message);
    }

    /**
     * Braintree calls this after PayPal authorization; the nonce is saved with the paymentMethod
     * set in onPayPalClicked.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        savePaymentDetails(paymentMethodNonce.getNonce());
    }

    /**
     * Cancelling PayPal only closes the dialog.
     */
    @Override
    public void onCancel(int requestCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Braintree errors are shown as they are; showError also dismisses the dialog.
     */
    @Override
    public void onError(Exception error) {
        showError(error.getLocalizedMessage());
    }

    /**
     * Runs on the UI thread so that background tasks can call it. It dismisses the current dialog
     * if there is one and lets the Snackbar text wrap to 10 lines.
     */
    @UiThread
    void showError(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(10);
        snackbar.show();
    }

    /**
     * Handles the result from BuyGiftCreditInformationActivity, which both purchase paths start
     * with request code 9876; only RESULT_OK closes this screen and passes RESULT_OK to the
     * caller.
     */
    @OnActivityResult(9876)
    public void onResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
