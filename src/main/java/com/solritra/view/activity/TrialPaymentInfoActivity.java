/*
 * Runs a free-trial signup screen. It loads the trial and monthly plans and the Stripe and
 * Braintree client tokens, then lets the user pay by card or by PayPal. A card is confirmed as a
 * Stripe setup intent whose result arrives in onActivityResult. PayPal authorization arrives as a
 * Braintree nonce. Both routes set paymentMethod and then call savePaymentDetails. That method
 * stores the method on the server, buys the trial against trialPlan and selectedPlan, records the
 * credit balance and closes the screen; the idling flag is lowered when Complete starts and raised
 * when a flow ends.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.BillingPackage;
import com.solritra.controller.model.CreditCardDetails;
import com.solritra.controller.model.Plan;
import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.PurchaseTrialRequest;
import com.solritra.controller.request.SavePaymentDetailsRequest;
import com.solritra.controller.response.GenerateClientTokenResponse;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.PurchasePlanResponse;
import com.solritra.controller.response.SavePaymentDetailsResponse;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Acts as its own Braintree nonce, error and cancel listener, validation listener and idling
 * listener, so every payment callback lands in this one activity and shares its fields.
 */
public class TrialPaymentInfoActivity extends BaseActivity implements PaymentMethodNonceCreatedListener,
		BraintreeErrorListener, BraintreeCancelListener, Validator.ValidationListener, IdlingListener {

	/**
	 * onActivityResult compares against this value to tell a plan pick from PlansActivity apart
	 * from a Stripe setup result; any other request code is handed to Stripe.
	 */
	public static final int PLAN_REQUEST_CODE = 0;

    AccountController accountController;

    BillingController billingController;

    SubscriptionController subscriptionController;

    LibraryDAO libraryDAO;

    Toolbar toolbar;

    TextView planName;

    TextView credits;

    TextView price;

    TextView changeOrCancel;

    CardInputWidget cardInput;

    EditText zipCode;

    TextView termsConditions;

    ImageButton checkboxTermsAndConditions;

    Button complete;

    TextView freeCreditLabel;

    TextView trialDetailsLabel;

    TextView title;

    TextView orLabel;

    Button paypal;

    TextView trialDetails;

    RelativeLayout plans;

    View ukCheckoutLabels;

    TextView emusicLtdLabel;

    TextView emusicAddressLabel;

    /**
     * Format string that takes the billing error text; it is shown when saving reports failure but
     * the response says the method was saved anyway.
     */
    String paymentDetailsUpdated;

    String mustAcceptTermsOfUse;

	String unexpectedErrorTryAgain;

	/**
	 * Format string filled with the billing error code from a failed save or purchase response.
	 */
	String unexpectedErrorTryAgainWithCode;

	String updatingPlanInformation;

	/**
	 * Format string filled with the credit count of the displayed plan's first package.
	 */
	String creditsPerMonth;

	String billingInformation;

	private Validator validator = new Validator(this);

	private BraintreeFragment braintreeFragment;

	/**
	 * Starts false and is flipped by each tap on the checkbox; both payment buttons refuse to
	 * proceed while it is false.
	 */
	private boolean acceptedTermsAndConditions;

	private ProgressDialog progressDialog;

	/**
	 * Full list from the server; onActivityResult looks up the plan picked in PlansActivity in
	 * this list.
	 */
	private List<Plan> planList;

	/**
	 * The paid plan the trial rolls into, preset to the first monthly one-credit plan and
	 * replaceable from PlansActivity.
	 */
	private Plan selectedPlan;

	private Plan trialPlan;

	@SuppressWarnings("unused")
	private String userCurrency;

	/**
	 * Set just before a flow reaches savePaymentDetails: PAYPAL_ZERO on the PayPal button,
	 * CREDIT_CARD_STRIPE on a successful Stripe setup, and sent with the save request.
	 */
	private PaymentMethod paymentMethod;

	/**
	 * Both are set in loadPlans only when the location lookup succeeds with a country;
	 * onValidationSucceeded and the Stripe result path use them.
	 */
	private Stripe stripe;
	private String stripeKey;

	@Override
	void afterViewsInjection() {
		// The views used below must already be bound when this runs, so the superclass call comes
		// first.
		super.afterViewsInjection();

		Utils.setFont(planName, "TriPlay.ttf");
		Utils.setFont(trialDetails, "TriPlay.ttf");
		Utils.setFont(price, "Georgia.ttf");
		Utils.setFont(credits, "MaisonNeue-Bold.otf");
		Utils.setFont(trialDetailsLabel, "MaisonNeue-Bold.otf");
		Utils.setFont(freeCreditLabel, "Georgia-Italic.ttf");
		Utils.setFont(title, "MaisonNeue-Bold.otf");
		Utils.setFont(changeOrCancel, "Georgia-Italic.ttf");
		Utils.setFont(zipCode, "MaisonNeue-Bold.otf");
		Utils.setFont(orLabel, "MaisonNeue-Bold.otf");
		Utils.setFont(paypal, "MaisonNeue-BoldItalic.otf");
		Utils.setFont(termsConditions, "MaisonNeue-Bold.otf");
		Utils.setFont(complete, "MaisonNeue-Bold.otf");

		Utils.setFont(emusicLtdLabel, "MaisonNeue-Bold.otf");
		Utils.setFont(emusicAddressLabel, "MaisonNeue-BookItalic.otf");

		// The toolbar becomes the action bar so the home arrow is routed to onOptionsItemSelected,
		// where it finishes the activity.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.start_your_free_trial);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// loadPlans runs first because it creates the Stripe client and key that the card flow
		// needs; loadBraintreeToken then stores the setup-intent secret and creates the Braintree
		// fragment.
		loadPlans();
		loadBraintreeToken();
        // BURST mode collects all failed rules into one onValidationFailed call rather than
        // stopping at the first.
        validator.setValidationMode(Validator.Mode.BURST);
        validator.setValidationListener(this);

		// The extra checkout labels are shown only for a stored user whose country code matches
		// GB; with no stored user they stay hidden.
		User user = libraryDAO.getUser();
		if (user != null && user.getCountryCode().equals(CountryCode.GB.toString())) {
			ukCheckoutLabels.setVisibility(View.VISIBLE);
		} else {
			ukCheckoutLabels.setVisibility(View.GONE);
		}

		localyticsReporter.reportSelectedTrialPromo();
	}

	void onTermsClicked() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.solritra.com/tcs.html"));
		// The intent starts only if some installed app can handle it, so a device without a
		// browser does nothing instead of crashing.
		if (null != browserIntent.resolveActivity(getPackageManager())) {
			startActivity(browserIntent);
		}
	}

	void onTermsChecked() {
		// XOR with true toggles the flag, so false becomes true and true becomes false, and the
		// checkbox drawable then follows the new state.
		acceptedTermsAndConditions ^= true;
		if (!acceptedTermsAndConditions) {
			checkboxTermsAndConditions.setBackgroundResource(R.drawable.ic_check_box_outline_amb);
		} else {
			checkboxTermsAndConditions.setBackgroundResource(R.drawable.ic_check_box_amb);
		}
	}

	void onCompleteClicked() {
		// Marks the app busy for Espresso; each branch that stops here must mark it idle again.
		notifyIdlingResource(false);
		if (acceptedTermsAndConditions) {
            // Calls the success path directly, so card data is checked by the Stripe widget in
            // onValidationSucceeded rather than by the validator.
            onValidationSucceeded();
		} else {
			showError(mustAcceptTermsOfUse);
			notifyIdlingResource(true);
		}
	}

	void onPayPalClicked() {
		// Without a fragment, from a failed token load, the tap is ignored with no message.
		if (braintreeFragment != null) {
			if (acceptedTermsAndConditions) {
				showProgress();
				// Opens PayPal with the future-payments scope; the nonce that results comes back
				// through onPaymentMethodNonceCreated.
				PayPal.authorizeAccount(braintreeFragment, Collections.singletonList(PayPal.SCOPE_FUTURE_PAYMENTS));
				paymentMethod = PaymentMethod.PAYPAL_ZERO;
			} else {
				showError(mustAcceptTermsOfUse);
			}
		}
	}

	void onPlansClicked() {
		// Opens plan selection for a result and asks it not to prompt for a payment method; the
		// reply is handled under PLAN_REQUEST_CODE.
		PlansActivity_.intent(this)
				.askForPaymentMethodIfNotAvailable(false)
				.startForResult(PLAN_REQUEST_CODE);
	}

	void loadSavedPaymentDetails() {
		GetSavedPaymentDetailsResponse getSavedPaymentDetailsResponse = (GetSavedPaymentDetailsResponse) billingController
				.getSavedPaymentDetails();
		if ((getSavedPaymentDetailsResponse != null)
				&& (getSavedPaymentDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
			updateCreditCardInfo(getSavedPaymentDetailsResponse.getCreditCardDetails());
		}
	}

	void loadPlans() {
		// The country from the location lookup picks the currency and so the Stripe publishable
		// key; if the lookup fails, no Stripe client is made.
		GetLocationResponse getLocationResponse = accountController.getLocation();
		if ((getLocationResponse != null) && (getLocationResponse.getResponseStatus() == ResponseStatus.SUCCESS)
				&& (getLocationResponse.getCountry() != null)) {
			userCurrency = getLocationResponse.getCountry().getCurrency();

			stripeKey = StripeUtils.getStripeKey(userCurrency);

			stripe = new Stripe(this, stripeKey);
		}

		// Asks only for the trial, monthly and annual families, so the list covers both the trial
		// and the plans the user can switch to.
		List<FamilyType> familyTypeList = new ArrayList<FamilyType>();
		familyTypeList.add(FamilyType.TRIAL);
		familyTypeList.add(FamilyType.MONTHLY);
		familyTypeList.add(FamilyType.ANNUAL);
		GetAvailablePlanListByFamilyListResponse getPlanListByFamilyListResponse = (GetAvailablePlanListByFamilyListResponse) billingController
				.getAvailablePlanListByFamilyList(new GetAvailablePlanListByFamilyListRequest(familyTypeList));
		if ((getPlanListByFamilyListResponse == null)
				|| (getPlanListByFamilyListResponse.getResponseStatus() != ResponseStatus.SUCCESS)) {
			return;
		}

		planList = getPlanListByFamilyListResponse.getPlanList();

		// Takes the first trial plan with a 30-unit billing cycle and a one-credit package, and
		// the first monthly plan with a one-credit package. For example, with [trial cycle 7,
		// trial cycle 30 one credit, monthly one credit], the second and third are taken and the
		// loop stops after the third.
		for (int i = 0; i < planList.size(); i++) {
			Plan plan = planList.get(i);
			if ((trialPlan == null) && (plan.getFamily() == FamilyType.TRIAL)) { // select trial by its family, credit and billing cycle
				for (int j = 0; j < plan.getPackageList().size(); j++) {
					BillingPackage billingPackage = plan.getPackageList().get(j);
					if ((billingPackage.getCredits() == 1) && (plan.getBillingCycleUnitAmount() == 30)) {
						trialPlan = plan;
						break;
					}
				}
			} else if ((selectedPlan == null) && (plan.getFamily() == FamilyType.MONTHLY)) { // select monthly by its family and credit
				for (int j = 0; j < plan.getPackageList().size(); j++) {
					BillingPackage billingPackage = plan.getPackageList().get(j);
					if (billingPackage.getCredits() == 1) {
						selectedPlan = plan;
						break;
					}
				}
			}

			// Stops scanning once both plans are found, so later matching plans cannot replace
			// them.
			if ((selectedPlan != null) && (trialPlan != null)) {
				break;
			}
		}

		// Shows the monthly plan, not the trial; if no monthly plan matched, updateUi leaves the
		// views unchanged.
		updateUi(selectedPlan);
	}

	private String stripeGeneratedClientToken;

	void loadBraintreeToken() {
		GenerateClientTokenResponse generateClientTokenResponse = (GenerateClientTokenResponse) billingController
				.generateClientToken();
		if ((generateClientTokenResponse != null)
				&& (generateClientTokenResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
			try {
				// The response holds two secrets: the Stripe one is kept for
				// ConfirmSetupIntentParams, the Braintree one builds the fragment.
				stripeGeneratedClientToken = generateClientTokenResponse.getStGeneratedClientToken();
				braintreeFragment = BraintreeFragment.newInstance(this, generateClientTokenResponse
						.getBtGeneratedClientToken());
				// Registers this activity so nonce, error and cancel callbacks from the fragment
				// come back here.
				braintreeFragment.addListener(this);
			} catch (InvalidArgumentException e) {
				notifyIdlingResource(true);
			}
		} else {
			notifyIdlingResource(true);
		}
	}

	void updateUi(Plan plan) {
		if (plan != null) {
			planName.setText(plan.getName());
			// Prefixes the price with the currency symbol for the default locale, e.g. code USD
			// and price 9.99 gives "$9.99" in a US locale.
			price.setText(Currency.getInstance(plan.getCurrency().toString()).getSymbol()
					+ String.valueOf(plan.getPrice()));
			// Reads the first package only, so the plan needs at least one package.
			credits.setText(String.format(creditsPerMonth, plan.getPackageList().get(0).getCredits()));
		}
	}

	@Override
	public void onPaymentMethodNonceCreated(final PaymentMethodNonce paymentMethodNonce) {
		// Only the nonce string is sent on; paymentMethod was already set to PAYPAL_ZERO when the
		// button was pressed.
		savePaymentDetails(paymentMethodNonce.getNonce());
	}

    @Override
    public void onError(Exception e) {
        showError(e.getLocalizedMessage());
    }

	@Override
	public void onCancel(int requestCode) {
		// Cancelling PayPal only closes the spinner; the user stays on the screen to try again.
		if (!isBeyingDiscarded() && (progressDialog != null)) {
			progressDialog.dismiss();
		}
	}

	void updateCreditCardInfo(CreditCardDetails creditCardDetails) {
	}

	void savePaymentDetails(final String nonce) {
		// Sends whichever paymentMethod the calling flow set, with its nonce or Stripe payment
		// method id.
		SavePaymentDetailsRequest savePaymentDetailsRequest = new SavePaymentDetailsRequest(paymentMethod, nonce);
		SavePaymentDetailsResponse savePaymentDetailsResponse = (SavePaymentDetailsResponse) billingController
				.savePaymentDetails(savePaymentDetailsRequest);
		if ((savePaymentDetailsResponse != null)
				&& (savePaymentDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {

			// Once saved, the event is posted and the stored user is marked before the purchase is
			// tried, so they stay saved even if the purchase fails.
			sendEvent(new PaymentMethodSavedEvent(true));
			User user = libraryDAO.getUser();
			user.setPaymentMethodSaved(true);
			user.save();

			// Buys the trial and names the paid plan it rolls into, so both trialPlan and
			// selectedPlan must already be set.
			PurchaseTrialRequest purchaseTrialRequest = new PurchaseTrialRequest(trialPlan.getPlanPricingId(),
					selectedPlan.getPlanPricingId());
			PurchasePlanResponse purchasePlanResponse = (PurchasePlanResponse) billingController
					.purchaseTrial(purchaseTrialRequest);

			if ((purchasePlanResponse != null) && (purchasePlanResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
				googleAdWordsReporter.reportSubscription(this, selectedPlan.getPrice());
				user.setSubscriptionId(purchasePlanResponse.getSubscriptionId());
				user.save();

				int availableCredit = 0;
				GetSubscriptionDetailsResponse getSubscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController
						.getSubscriptionDetails();
				// Keeps the credit when the status is SUCCESS or the count is positive, e.g. a
				// failed status with 3 credits still stores 3; otherwise availableCredit stays 0.
				if ((getSubscriptionDetailsResponse != null)
						&& ((getSubscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) || (getSubscriptionDetailsResponse
								.getAvailableCredit() > 0))) {
					availableCredit = getSubscriptionDetailsResponse.getAvailableCredit();

					getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).edit()
							.putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
				}

				localyticsReporter.reportTrial(trialPlan, selectedPlan, paymentMethod);
				googleAnalyticsReporter.reportPlanPurchase(trialPlan, PurchaseType.RETAIL, paymentMethod, null);

				// The credit event is posted before the subscription event, and the screen
				// finishes only after a successful purchase.
				sendEvent(new CreditsAvailableEvent(availableCredit));
				progressDialog.dismiss();
				sendEvent(new SubscriptionUpdatedEvent());
				finish();
			} else {
				// A response with an error fills in the code; no response at all gives the generic
				// message.
				showError(purchasePlanResponse != null ? String.format(unexpectedErrorTryAgainWithCode,
						purchasePlanResponse.getBillingError()) : unexpectedErrorTryAgain);
			}
		} else {
			if (savePaymentDetailsResponse != null) {
				if (savePaymentDetailsResponse.isPaymentMethodSaved()) {
					showError(String.format(paymentDetailsUpdated, savePaymentDetailsResponse.getBillingError()));
				} else {
					showError(String.format(unexpectedErrorTryAgainWithCode,
							savePaymentDetailsResponse.getBillingError()));
				}
			} else {
				showError(unexpectedErrorTryAgain);
			}
		}
		// Every path through this method ends by marking the app idle for Espresso.
		notifyIdlingResource(true);
	}

	void sendEvent(Object event) {
		bus.post(event);
	}

	void showProgress() {
		// Not cancelable, so the user cannot dismiss it while a payment request is running;
		// showError and the cancel and error callbacks close it.
		progressDialog = new ProgressDialog(TrialPaymentInfoActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(updatingPlanInformation);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

    void showError(String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Anchored to the Complete button; any open progress dialog is dismissed first so the
        // message is visible.
        Snackbar.make(complete, error, Snackbar.LENGTH_LONG).show();
    }

	@Override
	public void onValidationSucceeded() {
		showProgress();
		// Sets the global Stripe publishable key from loadPlans before building params from the
		// card widget.
		PaymentConfiguration.init(getApplicationContext(), stripeKey);
		try {
			com.stripe.android.model.PaymentMethod.BillingDetails billingDetails = new com.stripe.android.model.PaymentMethod.BillingDetails.Builder().setAddress(
					new Address.Builder().setPostalCode(zipCode.getText().toString()).build()).build();

			// The widget gives null when the card entry is incomplete or invalid, in which case no
			// setup intent is sent.
			PaymentMethodCreateParams.Card card = cardInput.getPaymentMethodCard();
			if (card != null) {
				PaymentMethodCreateParams paymentMethodCreateParams = PaymentMethodCreateParams.create(card,
						billingDetails);
				ConfirmSetupIntentParams confirmSetupIntentParams = ConfirmSetupIntentParams.create(
						paymentMethodCreateParams, stripeGeneratedClientToken);
				// Confirms the setup intent with the secret from loadBraintreeToken; Stripe
				// returns the outcome through onActivityResult, not through a return value.
				stripe.confirmSetupIntent(this, confirmSetupIntentParams);
			}
		} catch (Exception e) {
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
		if (requestCode == PLAN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The id becomes a Plan used as a search key, so indexOf depends on how Plan
				// compares equality.
				Integer planPricingId = data.getIntExtra("planPricingId", 0);
				int index = planList.indexOf(new Plan(planPricingId));
				selectedPlan = planList.get(index);
				updateUi(selectedPlan);
			}
		} else {
			// Any request code other than the plan picker is treated as a Stripe setup result.
			stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {

				@Override
				public void onSuccess(SetupIntentResult result) {
					paymentMethod = PaymentMethod.CREDIT_CARD_STRIPE;
					// The payment method id from the confirmed setup intent takes the place of the
					// nonce when saving.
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
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Joins every collated error message, each followed by a newline, e.g. two errors A and B
		// give "A\nB\n".
		String message = "";
		for (ValidationError error : errors) {
			message += error.getCollatedErrorMessage(this) + "\n";
		}
		showError(message);

		notifyIdlingResource(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home arrow closes the screen without saving anything.
			case android.R.id.home: {
				finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void setIdlingCallback(IdlingCallback idlingCallback) {

	}

	@Override
	public void notifyIdlingResource(boolean status) {
		// Passes the busy or idle state to the app-wide Espresso idling resource.
		solriTra.notifyIdlingResource(status);
	}
}
