/*
 * Five placement constants for landing and featured screens, distinct from Android's Context.
 */
package com.solritra.controller.enumeration;

public enum Context {
    LANDING_FEATURE_CAROUSEL,
    LANDING_SECTIONS,
    FEATURED_GENRES,
    FEATURED_EMPTY_LIBRARY,
    LANDING_FEATURE_DAILY_DEAL,
}
