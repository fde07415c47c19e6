/*
 * Three purchase kinds, retail, credit and credit gift, as plain constants.
 */
package com.solritra.controller.enumeration;

public enum PurchaseType {
    RETAIL,
    CREDIT,
    CREDIT_GIFT
}
