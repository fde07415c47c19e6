/*
 * Shows a plan picker with up to three plan boxes and a monthly/annual tab, then either hands the
 * chosen plan's pricing id back to the caller or buys or changes the plan itself. After the views
 * are injected, the screen loads the stored user and starts loadPlans on a background thread.
 * loadPlans splits the returned plans into a monthly and a yearly list, and updateUi fills the
 * boxes from one of them on the UI thread. Box clicks store an index into whichever list planList
 * points at, and the continue button checks that index before returning a result or running
 * purchasePlan in the background. The purchase path reports to analytics, posts bus events and
 * closes the screen.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.Plan;
import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.PurchasePlanRequest;
import com.solritra.controller.request.UpdatePlanImmediatelyRequest;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.PurchasePlanResponse;
import com.solritra.controller.response.SubscriptionResponse;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

@EActivity(R.layout.activity_plans)
public class PlansActivity extends BaseActivity {
    /**
     * The numbered name, price and description views show the plans at index 0, 1 and 2 of the
     * current list.
     */
    @ViewById(R.id.planName1Tv)
    TextView planName1;

    @ViewById(R.id.planName2Tv)
    TextView planName2;

    @ViewById(R.id.planName3Tv)
    TextView planName3;

    @ViewById(R.id.price1Tv)
    TextView price1;

    @ViewById(R.id.price2Tv)
    TextView price2;

    @ViewById(R.id.price3Tv)
    TextView price3;

    @ViewById(R.id.description1Tv)
    TextView description1;

    @ViewById(R.id.description2Tv)
    TextView description2;

    @ViewById(R.id.description3Tv)
    TextView description3;

    @ViewById(R.id.continueBtn)
    Button continueBtn;

    /**
     * Only the box matching planSelected gets the selected background.
     */
    @ViewById(R.id.box1Ll)
    LinearLayout planBox1;

    @ViewById(R.id.box2Ll)
    LinearLayout planBox2;

    @ViewById(R.id.box3Ll)
    LinearLayout planBox3;

    /**
     * Hidden when the user already has a saved payment method, or when the screen is only picking
     * a plan for its caller.
     */
    @ViewById(R.id.addPaymentMethodTv)
    TextView addPaymentMethod;

    /**
     * Made visible by updateUi once plan data has been written into the boxes.
     */
    @ViewById(R.id.contentLl)
    LinearLayout content;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Tab labels; the bold font and the visible underline mark the active tab.
     */
    @ViewById(R.id.monthTv)
    TextView textMonth;

    @ViewById(R.id.yearTv)
    TextView textYear;

    @ViewById(R.id.monthLineView)
    View lineMonth;

    @ViewById(R.id.yearLineView)
    View lineYear;

    @Bean
    SubscriptionController subscriptionController;

    @Bean
    BillingController billingController;

    @Bean
    LibraryDAO libraryDAO;

    /**
     * Passed negated to the selected-purchase report on both purchase paths.
     */
    @Extra
    boolean fromJoinNow;

    /**
     * When true, continue changes the existing subscription instead of buying a new plan.
     */
    @Extra
    boolean updatePlan;

    /**
     * Defaults to true; when false the screen only picks a plan, so it skips the payment check and
     * returns the pricing id instead of purchasing.
     */
    @Extra
    boolean askForPaymentMethodIfNotAvailable = true;

    @StringRes
    String youNeedToChooseAPlan;

    @StringRes
    String providePaymentMethod;

    @StringRes
    String unexpectedErrorTryAgain;

    /**
     * Format string that takes the server's error text or billing error as its argument.
     */
    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes
    String updatingPlanInformation;

    @StringRes
    String monthly;

    @StringRes
    String annually;

    /**
     * Each description is a format string filled with the monthly or annually word by
     * getPlanDescription.
     */
    @StringRes
    String basicDesc;

    @StringRes
    String plusDesc;

    @StringRes
    String premiumDesc;

    /**
     * Created by showProgress and dismissed on success or by showError.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once after view injection and re-read when a payment method is saved, so the continue
     * check sees the current state.
     */
    private User user;
    /**
     * Minus one means no box chosen; otherwise 0 to 2, used as an index into planList.
     */
    private int planSelected = -1;
    /**
     * Points at either planListMonthly or planListYearly; stays null until loadPlans succeeds.
     */
    private List<Plan> planList;
    private List<Plan> planListMonthly = new ArrayList<>();
    private List<Plan> planListYearly = new ArrayList<>();

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        Utils.setFont(planName1, "TriPlay.ttf");
        Utils.setFont(planName2, "TriPlay.ttf");
        Utils.setFont(planName3, "TriPlay.ttf");
        Utils.setFont(price1, "Georgia-Italic.ttf");
        Utils.setFont(price2, "Georgia-Italic.ttf");
        Utils.setFont(price3, "Georgia-Italic.ttf");
        Utils.setFont(description1, "Georgia.ttf");
        Utils.setFont(description2, "Georgia.ttf");
        Utils.setFont(description3, "Georgia.ttf");
        Utils.setFont(continueBtn, "MaisonNeue-Bold.otf");
        Utils.setFont(addPaymentMethod, "MaisonNeue-Bold.otf");
        Utils.setFont(textMonth, "MaisonNeue-Bold.otf");
        Utils.setFont(textYear, "MaisonNeue-Book.otf");
        Utils.setFont(addPaymentMethod, "MaisonNeue-Bold.otf");

        // The payment hint is hidden if either condition holds, the same pair the continue button
        // checks.
        user = libraryDAO.getUser();
        if (user.isPaymentMethodSaved() || !askForPaymentMethodIfNotAvailable) {
            addPaymentMethod.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.choose_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Returns at once; the plan request runs on a background thread.
        loadPlans();
    }

    @Click({R.id.box1Ll})
    void onClickPlanBox1() {
        // The index matches the box's position, and the continue button takes its active colour
        // once any box is picked.
        planSelected = 0;
        planBox1.setBackgroundResource(R.drawable.plan_box_selected);
        planBox2.setBackgroundResource(R.drawable.plan_box);
        planBox3.setBackgroundResource(R.drawable.plan_box);
        continueBtn.setBackgroundResource(R.color.solriTra_orange);
    }

    @Click({R.id.box2Ll})
    void onClickPlanBox2() {
        planSelected = 1;
        planBox1.setBackgroundResource(R.drawable.plan_box);
        planBox2.setBackgroundResource(R.drawable.plan_box_selected);
        planBox3.setBackgroundResource(R.drawable.plan_box);
        continueBtn.setBackgroundResource(R.color.solriTra_orange);
    }

    @Click({R.id.box3Ll})
    void onClickPlanBox3() {
        planSelected = 2;
        planBox1.setBackgroundResource(R.drawable.plan_box);
        planBox2.setBackgroundResource(R.drawable.plan_box);
        planBox3.setBackgroundResource(R.drawable.plan_box_selected);
        continueBtn.setBackgroundResource(R.color.solriTra_orange);
    }

    @Click({R.id.addPaymentMethodTv})
    void onAddPaymentMethodClicked() {
        SubscriberPaymentInfoActivity_.intent(this).start();
    }

    @Click({R.id.continueBtn})
    void onContinueClicked() {
        // No selection is reported first; the payment method is required only when the screen is
        // asking for one.
        if (planSelected == -1) {
            Snackbar.make(continueBtn, youNeedToChooseAPlan, Snackbar.LENGTH_LONG).show();
        } else if (!user.isPaymentMethodSaved() && askForPaymentMethodIfNotAvailable) {
            Snackbar.make(continueBtn, providePaymentMethod, Snackbar.LENGTH_LONG).show();
        } else {
            // Picker mode: the launching intent is reused as the result. For example, box 2 on the
            // yearly tab returns the pricing id of planListYearly.get(1).
            if (!askForPaymentMethodIfNotAvailable) {
                Intent intent = getIntent();
                intent.putExtra("planPricingId", planList.get(planSelected).getPlanPricingId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                purchasePlan();
            }
        }
    }

    @Click({R.id.monthTv})
    void onClickMonth() {
        lineMonth.setVisibility(View.VISIBLE);
        lineYear.setVisibility(View.GONE);
        Utils.setFont(textMonth, "MaisonNeue-Bold.otf");
        Utils.setFont(textYear, "MaisonNeue-Book.otf");
        // planSelected keeps its value, so the highlighted box now stands for the plan at that
        // index in the monthly list.
        planList = planListMonthly;
        updateUi(planList, true);
    }

    @Click({R.id.yearTv})
    void onClickYear() {
        lineYear.setVisibility(View.VISIBLE);
        lineMonth.setVisibility(View.GONE);
        Utils.setFont(textMonth, "MaisonNeue-Book.otf");
        Utils.setFont(textYear, "MaisonNeue-Bold.otf");
        // As with the monthly tab, the current selection index now refers to the yearly list.
        planList = planListYearly;
        updateUi(planList, false);
    }

    @Background
    void loadPlans() {
        // Both families are fetched in one request and split locally.
        List<FamilyType> familyTypeList = new ArrayList<>();
        familyTypeList.add(FamilyType.MONTHLY);
        familyTypeList.add(FamilyType.ANNUAL);
        GetAvailablePlanListByFamilyListResponse response = (GetAvailablePlanListByFamilyListResponse) billingController
                .getAvailablePlanListByFamilyList(
                        new GetAvailablePlanListByFamilyListRequest(familyTypeList));
        // On a null response or a failed status the lists stay empty and updateUi is not called.
        if (response != null
                && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            List<Plan> list = response.getPlanList();
            // Plans of any other family are dropped, and response order is kept, so the first
            // monthly plan fills box 1.
            for (int i = 0; i < list.size(); i++) {
                Plan plan = list.get(i);
                if (plan.getFamily() == FamilyType.MONTHLY) {
                    planListMonthly.add(plan);
                }

                if (plan.getFamily() == FamilyType.ANNUAL) {
                    planListYearly.add(plan);
                }
            }

            // Monthly is the default tab, matching the bold month label set after view injection.
            planList = planListMonthly;
            updateUi(planList, true);
        }
    }

    @UiThread
    void updateUi(List<Plan> planList, boolean isMonthly) {
        // The switch fills at most three boxes and ignores any later plans; with fewer plans the
        // remaining boxes keep their layout text.
        for (int i = 0; i < planList.size(); i++) {
            Plan plan = planList.get(i);
            switch (i) {
                case 0:
                    planName1.setText(plan.getName());
                    // The price is the currency symbol for the plan's ISO code followed by the
                    // price string; code "USD" with price "9.99" gives "$9.99" in a US locale.
                    price1.setText(Currency.getInstance(plan.getCurrency().toString()).
                            getSymbol().concat(plan.getPrice()));
                    description1.setText(getPlanDescription(plan.getName(), isMonthly));
                    break;
                case 1:
                    planName2.setText(plan.getName());
                    price2.setText(Currency.getInstance(plan.getCurrency().toString()).
                            getSymbol().concat(plan.getPrice()));
                    description2.setText(getPlanDescription(plan.getName(), isMonthly));
                    break;
                case 2:
                    planName3.setText(plan.getName());
                    price3.setText(Currency.getInstance(plan.getCurrency().toString()).
                            getSymbol().concat(plan.getPrice()));
                    description3.setText(getPlanDescription(plan.getName(), isMonthly));
                    break;
            }
        }

        content.setVisibility(View.VISIBLE);
    }

    @Background
    void purchasePlan() {
        // showProgress is posted to the UI thread while the network calls continue on this
        // background thread.
        showProgress();
        // Changing a plan needs the stored subscription id; a new purchase needs only the pricing
        // id.
        if (updatePlan) {
            UpdatePlanImmediatelyRequest request =
                    new UpdatePlanImmediatelyRequest(user.getSubscriptionId(),
                            planList.get(planSelected).getPlanPricingId());
            SubscriptionResponse response = subscriptionController.updatePlanImmediately(request);
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                localyticsReporter.reportSelectedSubscriptionPurchase(!fromJoinNow);
                progressDialog.dismiss();
                sendEvent(new SubscriptionUpdatedEvent());
                this.finish();
            } else {
                // A response with a status other than success shows its server text; no response
                // at all shows the generic message.
                showError(response != null ?
                        String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()) :
                        unexpectedErrorTryAgain);
            }
        } else {
            PurchasePlanRequest request = new PurchasePlanRequest(planList.get(planSelected)
                    .getPlanPricingId());
            PurchasePlanResponse response =
                    (PurchasePlanResponse) billingController.purchasePlan(request);
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                localyticsReporter.reportSelectedSubscriptionPurchase(!fromJoinNow);
                googleAdWordsReporter.reportSubscription(this, planList.get(planSelected).getPrice());
                // The new subscription id is stored locally so later plan changes can send it.
                user.setSubscriptionId(response.getSubscriptionId());
                user.save();

                // Credit stays 0 unless the details call succeeds or reports positive credit; in
                // that case the value is also written to private preferences.
                int availableCredit = 0;
                GetSubscriptionDetailsResponse subscriptionDetailsResponse =
                        (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
                if (subscriptionDetailsResponse != null &&
                        (subscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS ||
                                subscriptionDetailsResponse.getAvailableCredit() > 0)) {
                    availableCredit = subscriptionDetailsResponse.getAvailableCredit();
                    SharedPreferences sp = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                    sp.edit().putInt(
                            "com.solriTra.AVAILABLE_CREDIT",
                            availableCredit
                    ).commit();
                }

                // Posted even when the details call failed, carrying 0 in that case.
                sendEvent(new CreditsAvailableEvent(availableCredit));

                // Payment details are fetched only for the purchase analytics report; if they
                // fail, only that report is skipped.
                GetSavedPaymentDetailsResponse paymentDetailsResponse =
                        (GetSavedPaymentDetailsResponse) billingController.getSavedPaymentDetails();
                if (paymentDetailsResponse != null &&
                        paymentDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                    googleAnalyticsReporter.reportPlanPurchase(planList.get(planSelected),
                            PurchaseType.RETAIL, paymentDetailsResponse.getPaymentMethod(),
                            null);
                }

                progressDialog.dismiss();

                // This report needs only a non-null details response, even if its status was not
                // success.
                if (subscriptionDetailsResponse != null) {
                    localyticsReporter.reportSubscription(planList.get(planSelected),
                            subscriptionDetailsResponse.getSubscription());
                }

                // Both success paths post this event before closing, so listeners can refresh the
                // subscription state.
                sendEvent(new SubscriptionUpdatedEvent());
                this.finish();
            } else {
                showError(response != null ?
                        String.format(unexpectedErrorTryAgainWithCode, response.getBillingError()) :
                        unexpectedErrorTryAgain);
            }
        }
    }

    void sendEvent(Object event) {
        bus.post(event);
    }

    @UiThread
    void showProgress() {
        // The non-cancelable, indeterminate dialog blocks input until the request ends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(updatingPlanInformation);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String text) {
        // The check covers errors that arrive when no dialog has been created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(continueBtn, text,
                Snackbar.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPaymentMethodSaved(PaymentMethodSavedEvent event) {
        user = libraryDAO.getUser();
        addPaymentMethod.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Names match ignoring case and surrounding spaces; " Plus " with isMonthly false gives
     * plusDesc filled with annually, and an unknown name gives an empty description.
     */
    String getPlanDescription(String planName, boolean isMonthly) {
        if (planName.toLowerCase().trim().equals("basic")) {
            return String.format(basicDesc, isMonthly ? monthly : annually);
        } else if (planName.toLowerCase().trim().equals("plus")) {
            return String.format(plusDesc, isMonthly ? monthly : annually);
        } else if (planName.toLowerCase().trim().equals("premium")) {
            return String.format(premiumDesc, isMonthly ? monthly : annually);
        } else {
            return "";
        }
    }
}
