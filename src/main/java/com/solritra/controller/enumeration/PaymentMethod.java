/*
 * Eight payment method constants covering PayPal, card, Apple and credits variants.
 */
package com.solritra.controller.enumeration;

public enum PaymentMethod {
    PAYPAL,
    CREDIT_CARD,
    PAYPAL_MOBILE,
    APPLE,
    CREDIT_CARD_ZERO,
    PAYPAL_ZERO,
    CREDIT_CARD_STRIPE,
    CREDITS
}
