/*
 * One promotion kind constant, DAILY_DEAL, with no fields or methods.
 */
package com.solritra.controller.enumeration;

public enum PromotionType {
    DAILY_DEAL
}
