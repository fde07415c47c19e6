/*
 * Sends conversion reports through AdWordsConversionReporter for purchases, subscriptions and
 * registrations, each with its own fixed conversion ID and label string and the value as a string.
 * The class is a singleton bean and holds no state, so calls can come in any order.
 */
package com.solritra.util;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GoogleAdWordsReporter{

    /**
     * String.valueOf on the Float gives its toString, so 4.99f is sent as "4.99" and a null price
     * as "null".
     */
    public void reportBuy(Context context, Float price){
        /********************   PURCHASE CONVERSION CODE    *************************/
        AdWordsConversionReporter.reportWithConversionId(context,
                "CONVERSION_ID",
                "PURCHASE_CONVERSION_LABEL",
                String.valueOf(price), true);
        /*******************************************************************************/
    }

    /**
     * This overload passes the price string on unchanged, so the caller decides its format.
     */
    public void reportSubscription(Context context, String price){
        /********************   SUBSCRIPTION CONVERSION CODE    **********************/
        AdWordsConversionReporter.reportWithConversionId(context,
                "CONVERSION_ID",
                "SUBSCRIPTION_CONVERSION_LABEL",
                price, true);
        /*******************************************************************************/
    }


    public void reportSubscription(Context context, Float price){
        /********************   SUBSCRIPTION CONVERSION CODE    **********************/
        AdWordsConversionReporter.reportWithConversionId(context,
                "CONVERSION_ID",
                "SUBSCRIPTION_CONVERSION_LABEL",
                String.valueOf(price), true);
        /*******************************************************************************/
    }


    /**
     * Registration carries no price, so the fixed value "0.00" is sent.
     */
    public void reportRegistration(Context context){
        /********************   REGISTRATION CONVERSION CODE    ********************/
        AdWordsConversionReporter.reportWithConversionId(context,
                "CONVERSION_ID",
                "REGISTRATION_CONVERSION_LABEL",
                "0.00", true);
        /*******************************************************************************/
    }
}
