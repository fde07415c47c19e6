/*
 * Nine plan family constants, with UNKNOWN among them, and no methods.
 */
package com.solritra.controller.enumeration;

public enum FamilyType {
    TRIAL,
    BOOSTER,
    ANNUAL,
    QUARTERLY,
    EMPLOYEE,
    MONTHLY,
    WINBACK,
    UNKNOWN,
    TAF_BONUS,
}
