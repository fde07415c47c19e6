/*
 * Shows the price of an extra-credit package and buys it. Once views are bound,
 * afterViewsInjection styles the text and toolbar and calls loadPlans. loadPlans fetches
 * booster-family plans, optionally resolves the promotion for the matching plan, and hands the
 * plan and promotion to updateUi, which switches between the plain and the discounted layout. The
 * confirm button leads to purchaseBooster, which uses the plan field set by loadPlans, so a
 * purchase is only attempted after a successful load. On success it stores the new credit balance,
 * reports the purchase, posts a CreditsAvailableEvent and closes the screen; on failure showError
 * dismisses the progress dialog and shows a snackbar.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.FamilyType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.BillingPackage;
import com.solritra.controller.model.Plan;
import com.solritra.controller.model.Promotion;
import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.GetPromoDetailsRequest;
import com.solritra.controller.request.PurchaseBoosterRequest;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetPromoDetailsResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.PurchaseBoosterResponse;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.Currency;

public class BuyExtraCreditActivity extends BaseActivity {

    /**
     * Optional promotion supplied by the caller; when null, loadPlans skips the promo lookup and
     * purchaseBooster sends no promo code.
     */
    Promotion promotion;
    Toolbar toolbar;
    View planContent;
    View promoContent;
    View priceContent;
    TextView credits;
    TextView promoDiscount;
    TextView percentSignalText;
    TextView offText;
    TextView message;
    TextView extraText;
    TextView promoExtraText;
    TextView creditsText;
    TextView promoCreditsText;
    TextView limitedTimeText;
    TextView memberPrice;
    TextView perCredit;
    Button confirm;

    /**
     * Localised format strings filled in by the subclass before views are bound; the two error
     * strings back every failure message below.
     */
    String memberPriceWithFormatStr;
    String memberPriceStr;
    String onlyPerCredit;
    String purchasingExtraCredits;
    String unexpectedErrorTryAgain;
    String unexpectedErrorTryAgainWithCode;

    BillingController billingController;
    SubscriptionController subscriptionController;

    /**
     * Created in showProgress and dismissed on success or in showError; it is not cancelable, so
     * the screen stays blocked until one of those runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Plan chosen by loadPlans; it stays null until a load succeeds, which keeps onConfirmClicked
     * from purchasing.
     */
    private Plan plan;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        Utils.setFont(extraText, "TriPlay.ttf");
        Utils.setFont(creditsText, "TriPlay.ttf");
        Utils.setFont(credits, "TriPlay.ttf");
        Utils.setFont(memberPrice, "MaisonNeue-Bold.otf");
        Utils.setFont(perCredit, "MaisonNeue-Bold.otf");
        Utils.setFont(message, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");
        Utils.setFont(promoDiscount, "MaisonNeue-Bold.otf");
        Utils.setFont(percentSignalText, "MaisonNeue-Bold.otf");
        Utils.setFont(offText, "MaisonNeue-Bold.otf");
        Utils.setFont(promoCreditsText, "TriPlay.ttf");
        Utils.setFont(promoExtraText, "TriPlay.ttf");
        Utils.setFont(limitedTimeText, "MaisonNeue-BoldItalic.otf");

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.buy_extra_credits);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts the plan fetch only after fonts and toolbar are set, since updateUi writes into
        // these same views.
        loadPlans();
    }

    void onConfirmClicked() {
        // Taps are ignored until loadPlans has stored a plan.
        if(plan != null) {
            purchaseBooster();
        }
    }

    void purchaseBooster() {
        showProgress();

        // promoCode stays null without a promotion, and the same value goes both into the request
        // and into the analytics report.
        String promoCode = null;
        if(promotion != null) {
            promoCode = promotion.getPromoCode();
        }
        PurchaseBoosterResponse response = (PurchaseBoosterResponse) billingController.purchaseBooster(new PurchaseBoosterRequest(plan.getPlanPricingId(),
                promoCode));
        // A null response and any non-SUCCESS status both fall through to the error branch.
        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            int availableCredit = 0;
            GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
            // The balance is stored when the status is SUCCESS, or when a positive credit count
            // came back with another status; otherwise availableCredit stays 0 and the event below
            // carries 0.
            if(subscriptionDetailsResponse != null &&
                    (subscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS || subscriptionDetailsResponse
                            .getAvailableCredit() > 0)) {
                availableCredit = subscriptionDetailsResponse.getAvailableCredit();
                // commit writes synchronously, so later reads of this preference key see the new
                // balance.
                SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
                sharedPreferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
            }
            // The plan-purchase report needs the saved payment method, so it is skipped when that
            // lookup fails; the extra-credit report below is sent either way.
            GetSavedPaymentDetailsResponse savedPaymentDetailsResponse = (GetSavedPaymentDetailsResponse) billingController.getSavedPaymentDetails();
            if(savedPaymentDetailsResponse != null && savedPaymentDetailsResponse.getResponseStatus()
                    == ResponseStatus.SUCCESS) {
                googleAnalyticsReporter.reportPlanPurchase(
                        plan,
                        PurchaseType.RETAIL,
                        savedPaymentDetailsResponse.getPaymentMethod(),
                        promoCode);
            }
            localyticsReporter.reportExtraCreditPurchase(plan.getPrice());
            sendEvent(new CreditsAvailableEvent(availableCredit));
            progressDialog.dismiss();
            finish();
        } else {
            String message;
            if(response != null) {
                // Purchase failures show the billing error code, while a load failure in loadPlans
                // shows the response text instead.
                message = String.format(unexpectedErrorTryAgainWithCode, response.getBillingError());
            } else {
                message = unexpectedErrorTryAgain;
            }
            showError(message);
        }
    }

    void loadPlans() {
        GetAvailablePlanListByFamilyListResponse response = (GetAvailablePlanListByFamilyListResponse) billingController.getAvailablePlanListByFamilyList
                (new GetAvailablePlanListByFamilyListRequest(FamilyType.BOOSTER));
        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            // The first listed plan is the one purchaseBooster buys; the loop variable below
            // shadows this field, so a matching promoted plan is only passed to updateUi and never
            // stored here.
            plan = response.getPlanList().get(0);
            if(promotion != null) {
                for(Plan plan : response.getPlanList()) {
                    // Ids are compared by int value, so two boxed ids holding the same number
                    // match.
                    if(plan.getPlanId().intValue() == promotion.getPlanId().intValue()) {
                        GetPromoDetailsResponse promoDetailsResponse = (GetPromoDetailsResponse) billingController.getPromoDetails(new GetPromoDetailsRequest(promotion
                                .getPromoCode(), plan.getPlanPricingId(), true));
                        // The first matching plan whose promo details load successfully is shown
                        // with the discount and the method returns; if none does, the loop ends
                        // and the plain price is shown.
                        if(promoDetailsResponse != null && promoDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                            updateUi(plan, promoDetailsResponse.getPromotion());
                            return;
                        }
                    }
                }
            }
            updateUi(plan, null);
        } else {
            String message;
            if(response != null) {
                message = String.format(unexpectedErrorTryAgainWithCode, response.getResponseText());
            } else {
                message = unexpectedErrorTryAgain;
            }
            showError(message);
        }
    }

    void updateUi(Plan plan, Promotion promotion) {
        // Credits come from the plan's first package only, and every per-credit price below
        // divides by this count.
        long credits = plan.getPackageList().get(0).getCredits();
        // The symbol is resolved from the plan's currency code for the device's default locale.
        String currencySymbol = Currency.getInstance(plan.getCurrency().toString()).getSymbol();
        double pricePerCredit;
        // Two fixed decimals with digit grouping, e.g. 1234.5 formats as 1,234.50 in a locale that
        // groups with commas.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###,##0.00");
        if(promotion != null) {
            planContent.setVisibility(View.GONE);
            promoContent.setVisibility(View.VISIBLE);
            // Price and discount arrive as strings and are parsed as floats; e.g. price 10.00
            // minus discount 2.00 gives 8.0, and with 4 credits pricePerCredit is 2.0, shown as
            // 2.00.
            float priceAfterPromo = Float.parseFloat(plan.getPrice()) - Float.parseFloat(promotion.getDiscountAmount());
            pricePerCredit = priceAfterPromo / credits;
            //member price label
            SpannableStringBuilder memberPriceSpannable = new SpannableStringBuilder();
            memberPriceSpannable.append(memberPriceStr);
            //strike through original price
            SpannableString spannableString = new SpannableString(currencySymbol + plan.getPrice());
            // The original price is greyed and struck through over its full length; the discounted
            // price appended after it gets neither span.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.medium_gray)), 0, spannableString
                    .length(), 0);
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            memberPriceSpannable.append(spannableString);
            //price with promo
            memberPriceSpannable.append(String.format(" %s%.2f", currencySymbol, priceAfterPromo));
            promoDiscount.setText(promotion.getDiscountPercent());
            memberPrice.setText(memberPriceSpannable);
        } else {
            planContent.setVisibility(View.VISIBLE);
            promoContent.setVisibility(View.GONE);
            // Without a promotion the per-credit price is the full price over the credit count,
            // e.g. 10.00 over 4 credits is 2.5, shown as 2.50.
            pricePerCredit = Float.parseFloat(plan.getPrice()) / credits;
            memberPrice.setText(String.format(memberPriceWithFormatStr, currencySymbol,
                    plan.getPrice()));
        }
        perCredit.setText(String.format(onlyPerCredit, currencySymbol, decimalFormat.format(pricePerCredit)));
        this.credits.setText(String.valueOf(credits));
        // The price block is made visible only here, after either branch has filled its text.
        priceContent.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, by closing the screen; other items go to
        // the base class.
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    void sendEvent(Object event) {
        // Posted on the shared event bus, where any subscriber to the event type receives it.
        bus.post(event);
    }

    void showProgress() {
        // Each call replaces the field with a new dialog, so the success path and showError
        // dismiss the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(purchasingExtraCredits);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showError(String error) {
        // Guards against an error that arrives before any dialog was shown, as when loadPlans
        // fails.
        if(progressDialog != null)
            progressDialog.dismiss();
        // Anchored to the confirm button so the snackbar can find this screen's view hierarchy.
        Snackbar.make(confirm, error, Snackbar.LENGTH_LONG).show();
    }

}
