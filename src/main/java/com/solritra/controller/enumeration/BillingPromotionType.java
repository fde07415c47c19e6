/*
 * Two promotion kinds: percent off a plan for cycles, or once.
 */
package com.solritra.controller.enumeration;

public enum BillingPromotionType {
    PERCENT_OFF_PLAN_FOR_CYCLES,
    PERCENT_OFF_ONE_TIME,
}
