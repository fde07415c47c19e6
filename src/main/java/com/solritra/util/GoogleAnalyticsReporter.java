/*
 * Logs sign-in, plan purchase and audiobook purchase events to Firebase Analytics through the
 * firebaseAnalytics field of the injected application object. Each method fills Bundles of
 * parameters and makes one logEvent call. Purchases nest a single item Bundle under "items". Any
 * exception inside a method is caught and printed, so a failed report never reaches the caller.
 */
package com.solritra.util;

import android.os.Bundle;

import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.model.Plan;
import com.solritra.solriTra;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.User;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GoogleAnalyticsReporter{

    @App
    solriTra solriTra;

    public void reportSignEvent(User user, String event) {
        try{
            solriTra.firebaseAnalytics.setUserProperty("email", user.getEmail());
            solriTra.firebaseAnalytics.setUserProperty("snid", user.getSnid());

            // Facebook wins over Google, and email is the fallback when neither is active.
            String signMethod = user.isFacebookActive() ? "facebook" :
                    (user.isGoogleActive() ? "google" : "email");

            Bundle params = new Bundle();
            params.putString("method", signMethod);
            params.putString("email", user.getEmail());
            // The event name comes from the caller, so one method serves each kind of sign event.
            solriTra.firebaseAnalytics.logEvent(event, params);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void reportPlanPurchase(Plan plan, PurchaseType purchaseType, PaymentMethod paymentMethod, String couponCode) {
        try{
            Bundle purchaseParams = new Bundle();
            // The price string is parsed to a double, so "4.99" gives 4.99. Text that does not
            // parse throws, and the catch below drops the whole report.
            purchaseParams.putDouble("value", Double.parseDouble(plan.getPrice()));
            purchaseParams.putString("currency", plan.getCurrency().getCurrencyCode());
            purchaseParams.putString("payment_type", purchaseType.name());
            purchaseParams.putString("method", paymentMethod.name());

            Bundle itemParams = new Bundle();
            itemParams.putString("item_name", plan.getName());
            itemParams.putString("item_id", String.valueOf(plan.getPlanPricingId()));
            itemParams.putString("item_variant", plan.getFamily().name());
            itemParams.putDouble("price", Double.parseDouble(plan.getPrice()));

            // promotion_id is added only when a coupon code was given.
            if(couponCode != null){
                itemParams.putString("promotion_id", couponCode);
            }
            purchaseParams.putParcelableArray("items", new Bundle[]{itemParams});

            solriTra.firebaseAnalytics.logEvent("purchase", purchaseParams);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void reportAudiobookPurchase(Audiobook audiobook, Float price, Currency currency, PurchaseType purchaseType, PaymentMethod paymentMethod){
        try{
            // Gift purchases made with credit are reported with the plain CREDIT type.
            PurchaseType p = purchaseType == PurchaseType.CREDIT_GIFT ? PurchaseType.CREDIT : purchaseType;
            Bundle purchaseParams = new Bundle();
            // A missing price is reported as 1.0, both here and as the item price.
            purchaseParams.putDouble("value", price != null ? price : 1.0);
            // A missing currency falls back to "USD".
            purchaseParams.putString("currency", currency != null ? currency.name() : "USD");
            purchaseParams.putString("payment_type", p.name());
            purchaseParams.putString("method", paymentMethod.name());

            Bundle itemParams = new Bundle();
            itemParams.putString("item_name", audiobook.getTitle());
            itemParams.putString("item_id", String.valueOf(audiobook.getCode()));
            itemParams.putString("item_variant", "AUDIOBOOK");
            itemParams.putDouble("price", price != null ? price : 1.0);

            purchaseParams.putParcelableArray("items", new Bundle[]{itemParams});

            solriTra.firebaseAnalytics.logEvent("purchase", purchaseParams);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
