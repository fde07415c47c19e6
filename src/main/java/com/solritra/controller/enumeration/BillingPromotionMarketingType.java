/*
 * Three promotion marketing kinds: free months, membership discount, one-time discount.
 */
package com.solritra.controller.enumeration;

public enum BillingPromotionMarketingType {
    FREE_MONTHS,
    MEMBERSHIP_DISCOUNT,
    ONE_TIME_DISCOUNT,
}
