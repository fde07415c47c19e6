/*
 * Two country code constants, US and GB, with no other members.
 */
package com.solritra.controller.enumeration;

public enum CountryCode {
    US,
    GB
}
