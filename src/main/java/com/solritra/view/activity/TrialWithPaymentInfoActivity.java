/*
 * Runs the screen where a user starts a free trial that is paid for with a saved payment method.
 * On setup it styles the views, asks the billing controller for the saved payment details and for
 * trial, monthly and annual plans, then picks a trial plan and a default paid plan, which the user
 * can swap through the plans screen. Completing needs the terms checkbox ticked and a known
 * payment method; it then buys the trial with the paid plan to follow, stores the new subscription
 * id and credit, posts bus events and closes. Through its subclass, loading and buying run on a
 * background thread while view updates, progress and errors go back to the main thread.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.model.BillingPackage;
import com.solritra.controller.model.CreditCardDetails;
import com.solritra.controller.model.Plan;
import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.PurchaseTrialRequest;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.PurchasePlanResponse;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class TrialWithPaymentInfoActivity extends BaseActivity {

  /**
   * Request code for the plans screen; onActivityResult uses it to tell that result apart from
   * others.
   */
  public static final int PLAN_REQUEST_CODE = 0;

  TextView trialDetails;
  TextView savedPaymentDetails;
  TextView changePaymentDetails;
  TextView planName;
  TextView price;
  TextView credits;
  TextView title;
  TextView trialDetailsLabel;
  TextView freeCreditLabel;
  TextView changeOrCancel;
  TextView termsConditions;
  ImageButton checkboxTermsAndConditions;
  TextView paymentInfo;
  ImageView paymentIcon;
  Button complete;
  TextView emusicLtdLabel;
  TextView emusicAddressLabel;
  View ukCheckoutLabels;
  Toolbar toolbar;

  BillingController billingController;
  SubscriptionController subscriptionController;
  LibraryDAO libraryDAO;

  String creditsPerMonth;
  String updatingPlanInformation;
  String unexpectedErrorTryAgain;
  String unexpectedErrorTryAgainWithCode;
  String mustAcceptTermsOfUse;
  String payPal;
  String alreadyHaveTrial;

  /**
   * Starts false and flips on each checkbox tap; onCompleteClicked refuses to buy while it is
   * false.
   */
  private boolean acceptedTermsAndConditions;

  private List<Plan> planList;
  /**
   * Picked once in loadPlans and never changed by the user; its pricing id is the trial half of
   * the purchase request.
   */
  private Plan trialPlan;
  /**
   * Starts as the first one-credit monthly plan from loadPlans and is replaced by whatever the
   * plans screen returns; it is the plan billed after the trial.
   */
  private Plan selectedPlan;
  private ProgressDialog progressDialog;

  /**
   * Set only from the saved payment details; while it stays null, tapping complete does nothing,
   * even with the terms accepted.
   */
  private PaymentMethod paymentMethod;

  /**
   * Runs after every view field is bound. Both loads are started here; through the subclass they
   * return at once and report back to the main thread later.
   */
  @Override void afterViewsInjection() {
    super.afterViewsInjection();

    Utils.setFont(planName, "TriPlay.ttf");
    Utils.setFont(trialDetails, "TriPlay.ttf");
    Utils.setFont(price, "Georgia.ttf");
    Utils.setFont(credits, "MaisonNeue-Bold.otf");
    Utils.setFont(trialDetailsLabel, "MaisonNeue-Bold.otf");
    Utils.setFont(freeCreditLabel, "Georgia-Italic.ttf");
    Utils.setFont(title, "MaisonNeue-Bold.otf");
    Utils.setFont(changeOrCancel, "Georgia-Italic.ttf");
    Utils.setFont(paymentInfo, "MaisonNeue-Bold.otf");
    Utils.setFont(savedPaymentDetails, "MaisonNeue-Bold.otf");
    Utils.setFont(changePaymentDetails, "Georgia-Italic.ttf");
    Utils.setFont(termsConditions, "MaisonNeue-Bold.otf");
    Utils.setFont(complete, "MaisonNeue-Bold.otf");
    Utils.setFont(emusicLtdLabel, "MaisonNeue-Bold.otf");
    Utils.setFont(emusicAddressLabel, "MaisonNeue-BookItalic.otf");

    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.start_your_free_trial);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    loadSavedPaymentDetails();
    loadPlans();

    User user = libraryDAO.getUser();

    // Only users whose stored country code equals the GB code see the UK checkout labels; with no
    // stored user the labels stay hidden.
    if (user != null && user.getCountryCode().equals(CountryCode.GB.toString())) {
      ukCheckoutLabels.setVisibility(View.VISIBLE);
    } else {
      ukCheckoutLabels.setVisibility(View.GONE);
    }

    localyticsReporter.reportSelectedTrialPromo();
  }

  void onTermsClicked() {
    // Without the resolveActivity check, startActivity would throw ActivityNotFoundException on a
    // device that has no app able to open the link.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobooks.example/tcs.html"));

    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  void onTermsChecked() {
    // The drawable is chosen from the new state, so the icon always matches the flag: outline when
    // unchecked, filled when checked.
    acceptedTermsAndConditions = !acceptedTermsAndConditions;

    if (!acceptedTermsAndConditions) {
      checkboxTermsAndConditions.setBackgroundResource(R.drawable.ic_check_box_outline_amb);
    } else {
      checkboxTermsAndConditions.setBackgroundResource(R.drawable.ic_check_box_amb);
    }
  }

  void onCompleteClicked() {
    if (!acceptedTermsAndConditions) {
      showError(mustAcceptTermsOfUse);
    } else {
      // The progress dialog is shown before the purchase starts, so showError or the success path
      // in updatePlan can dismiss it.
      if (paymentMethod != null) {
        showProgress();
        updatePlan();
      }
    }
  }

  void onPlansClicked() {
    // The result comes back through onActivityResult under PLAN_REQUEST_CODE and carries the
    // chosen plan's pricing id.
    PlansActivity_.intent(this)
        .askForPaymentMethodIfNotAvailable(false)
        .startForResult(PLAN_REQUEST_CODE);
  }

  void loadSavedPaymentDetails() {
    GetSavedPaymentDetailsResponse savedPaymentDetailsResponse =
        (GetSavedPaymentDetailsResponse) billingController.getSavedPaymentDetails();

    // A null or failed response leaves paymentMethod null, which keeps the complete button
    // inactive.
    if (savedPaymentDetailsResponse != null
        && savedPaymentDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
      updatePaymentInfo(savedPaymentDetailsResponse);
    }
  }

  void loadPlans() {
    List<FamilyType> familyList = new ArrayList<>();
    familyList.add(FamilyType.TRIAL);
    familyList.add(FamilyType.MONTHLY);
    familyList.add(FamilyType.ANNUAL);

    GetAvailablePlanListByFamilyListResponse getAvailablePlanListResponse =
        (GetAvailablePlanListByFamilyListResponse) billingController.getAvailablePlanListByFamilyList(
            new GetAvailablePlanListByFamilyListRequest(familyList));

    if (getAvailablePlanListResponse != null && getAvailablePlanListResponse.getResponseStatus()
        == ResponseStatus.SUCCESS) {
      planList = getAvailablePlanListResponse.getPlanList();

      // Picks the first 30-day one-credit trial and the first one-credit monthly plan.
      for (int i = 0; i < planList.size(); i++) {
        Plan plan = planList.get(i);

        // The null checks keep the first match: if two trial plans qualify, only the earlier one
        // in the list is used, and a second call of loadPlans keeps the earlier picks.
        if (trialPlan == null && plan.getFamily() == FamilyType.TRIAL) {
          for (int j = 0; j < plan.getPackageList().size(); j++) {
            BillingPackage billingPackage = plan.getPackageList().get(j);

            // The 30-day check is on the plan, not the package, so a trial plan qualifies if any
            // one of its packages has exactly one credit.
            if (billingPackage.getCredits() == 1
                && plan.getBillingCycleUnitAmount() == 30) {
              trialPlan = plan;
              break;
            }
          }
        }

        if (selectedPlan == null && plan.getFamily() == FamilyType.MONTHLY) {
          for (int j = 0; j < plan.getPackageList().size(); j++) {
            BillingPackage billingPackage = plan.getPackageList().get(j);

            if (billingPackage.getCredits() == 1) {
              selectedPlan = plan;
              break;
            }
          }
        }

        // Stops scanning once both are found; for the list annual, trial (30 days, one credit),
        // monthly (two credits), monthly (one credit), the loop ends on the fourth plan.
        if (trialPlan != null && selectedPlan != null) {
          break;
        }
      }

      // Shows the default paid plan, not the trial, because the price and credits shown are what
      // is billed after the trial.
      updateUi(selectedPlan);
    }
  }

  void updatePaymentInfo(
      GetSavedPaymentDetailsResponse getSavedPaymentDetailsResponse) {
    if (getSavedPaymentDetailsResponse.getPaymentMethod() != null) {
      // Setting this is what lets onCompleteClicked go on to the purchase.
      paymentMethod = getSavedPaymentDetailsResponse.getPaymentMethod();

      switch (getSavedPaymentDetailsResponse.getPaymentMethod()) {
        case CREDIT_CARD:
          CreditCardDetails creditCardDetails =
              getSavedPaymentDetailsResponse.getCreditCardDetails();

          paymentInfo.setText(creditCardDetails.getCardType()
              .concat(" ")
              .concat(creditCardDetails.getMaskedNumber()));

          // Card types are matched as exact, case-sensitive strings; any other name, such as
          // "VISA", gets the generic card icon.
          if (creditCardDetails.getCardType().equals("Visa")) {
            paymentIcon.setBackgroundResource(R.drawable.ic_visa_wht);
          } else if (creditCardDetails.getCardType().equals("American Express")) {
            paymentIcon.setBackgroundResource(R.drawable.ic_amex_wht);
          } else if (creditCardDetails.getCardType().equals("Discover")) {
            paymentIcon.setBackgroundResource(R.drawable.ic_discover_wht);
          } else if (creditCardDetails.getCardType().equals("MasterCard")) {
            paymentIcon.setBackgroundResource(R.drawable.ic_master_wht);
          } else {
            paymentIcon.setBackgroundResource(R.drawable.ic_unknown_cc_wht);
          }
          break;
        case PAYPAL:
          paymentInfo.setText(payPal.concat(" <")
              .concat(getSavedPaymentDetailsResponse.getPaypalEmail())
              .concat(">"));
          paymentIcon.setBackgroundResource(R.drawable.ic_paypal_wht);
          break;
      }
    } else {
      showError(unexpectedErrorTryAgain);
    }
  }

  void updateUi(Plan plan) {
    planName.setText(plan.getName());

    // The plan currency must be an ISO 4217 code or Currency.getInstance throws; "USD" gives "$"
    // in a US locale, so a price of 14.99 shows as "$14.99".
    String currencySymbol =
        Currency.getInstance(plan.getCurrency().toString()).getSymbol();
    price.setText(currencySymbol + plan.getPrice());

    // The resource string is a format pattern whose argument is the credit count of the plan's
    // first package.
    credits.setText(String.format(creditsPerMonth,
        plan.getPackageList().get(0).getCredits()));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case PLAN_REQUEST_CODE:
        if (resultCode == RESULT_OK) {
          // A missing extra reads as 0.
          int planPricingId = data.getIntExtra("planPricingId", 0);
          // indexOf compares through Plan.equals with a plan built from only the pricing id, so
          // the match depends on how Plan.equals compares plans.
          int position = planList.indexOf(new Plan(planPricingId));
          selectedPlan = planList.get(position);
          updateUi(selectedPlan);
        }
        break;
    }
  }

  void updatePlan() {
    // Both plans must be set by loadPlans before this runs; the request sends the trial's pricing
    // id and the paid plan's pricing id.
    PurchaseTrialRequest purchaseTrialRequest =
        new PurchaseTrialRequest(trialPlan.getPlanPricingId(), selectedPlan.getPlanPricingId());

    PurchasePlanResponse purchasePlanResponse =
        (PurchasePlanResponse) billingController.purchaseTrial(purchaseTrialRequest);

    // Stays 0 if the subscription details cannot be read, and the credits event is still sent with
    // 0.
    int availableCredit = 0;

    if (purchasePlanResponse != null
        && purchasePlanResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
      // Reports the paid plan's price, not the trial's.
      googleAdWordsReporter.reportSubscription(TrialWithPaymentInfoActivity.this,
          selectedPlan.getPrice());

      User user = libraryDAO.getUser();
      // The new subscription id is saved on the stored user before the subscription details are
      // fetched.
      user.setSubscriptionId(purchasePlanResponse.getSubscriptionId());
      user.save();

      GetSubscriptionDetailsResponse getSubscriptionDetailsResponse =
          (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

      // Credit is taken when the call succeeds, or when it fails but still carries a positive
      // credit count.
      if (getSubscriptionDetailsResponse != null && (
          (getSubscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)
              || getSubscriptionDetailsResponse.getAvailableCredit() > 0)) {
        availableCredit = getSubscriptionDetailsResponse.getAvailableCredit();

        // commit writes to disk synchronously, which is acceptable here because this method runs
        // on a background thread.
        getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).edit()
            .putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit)
            .commit();
      }

      localyticsReporter.reportTrial(trialPlan, selectedPlan, paymentMethod);
      googleAnalyticsReporter.reportPlanPurchase(trialPlan, PurchaseType.RETAIL, paymentMethod,
          null);

      // The credits event goes out before the subscription event, and the dialog is dismissed
      // before the screen closes.
      sendEvent(new CreditsAvailableEvent(availableCredit));
      progressDialog.dismiss();
      sendEvent(new SubscriptionUpdatedEvent());

      finish();
    } else if (purchasePlanResponse != null
        && (purchasePlanResponse.getResponseText()
        == ResponseText.ALREADY_HAVE_TRIAL_SUBSCRIPTION)) {
      showError(alreadyHaveTrial);
    } else {
      // With a response, the billing error is formatted into the message; with no response at all,
      // the plain retry message is shown.
      showError(purchasePlanResponse != null ? String.format(
          unexpectedErrorTryAgainWithCode, purchasePlanResponse.getBillingError())
          : unexpectedErrorTryAgain);
    }
  }

  void sendEvent(Object event) {
    // Posts to the shared event bus; the subclass moves this onto the main thread.
    bus.post(event);
  }

  void showProgress() {
    progressDialog = new ProgressDialog(TrialWithPaymentInfoActivity.this);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(updatingPlanInformation);
    // Not cancelable, so the user cannot back out while the purchase is running; only showError or
    // a successful purchase closes it.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  void showError(String message) {
    // The null check covers errors shown before any progress dialog was created, such as the terms
    // warning.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Anchored on the complete button, so the snackbar appears on this screen.
    Snackbar.make(complete, message, Snackbar.LENGTH_LONG).show();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The home arrow enabled in afterViewsInjection closes this screen without buying.
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
