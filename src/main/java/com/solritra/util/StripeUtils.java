package com.solritra.util;

/**
 * The Stripe publishable key for each currency the store sells in. No Stripe account exists for
 * this build, so every key is a placeholder test key.
 */
public class StripeUtils {

    private static final String USD_KEY = "pk_test_placeholder_usd";
    private static final String CAD_KEY = "pk_test_placeholder_cad";
    private static final String EUR_KEY = "pk_test_placeholder_eur";
    private static final String GBP_KEY = "pk_test_placeholder_gbp";

    /**
     * The key for a currency code such as "USD"; any other code gets the USD key.
     */
    public static String getStripeKey(String currency) {
        if ("CAD".equals(currency)) {
            return CAD_KEY;
        } else if ("EUR".equals(currency)) {
            return EUR_KEY;
        } else if ("GBP".equals(currency)) {
            return GBP_KEY;
        }
        return USD_KEY;
    }
}
