/*
 * Five billing period constants; in ordinal order, QUARTERLY comes after YEARLY.
 */
package com.solritra.controller.enumeration;

public enum BillingCycle {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    QUARTERLY,
}
