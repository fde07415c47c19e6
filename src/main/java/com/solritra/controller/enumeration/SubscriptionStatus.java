/*
 * Four subscription state constants: inactive, active, delinquent and frozen, nothing more.
 */
package com.solritra.controller.enumeration;

public enum SubscriptionStatus {
    INACTIVE,
    ACTIVE,
    DELINQUENT,
    FROZEN
}
