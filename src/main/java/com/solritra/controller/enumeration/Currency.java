/*
 * Four currency code constants: USD, CAD, EUR and GBP, nothing else.
 */
package com.solritra.controller.enumeration;

public enum Currency {
    USD,
    CAD,
    EUR,
    GBP,
}
