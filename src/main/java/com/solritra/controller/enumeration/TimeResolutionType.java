/*
 * Five time resolution constants with the same names and order as BillingCycle.
 */
package com.solritra.controller.enumeration;

public enum TimeResolutionType {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    QUARTERLY,
}
