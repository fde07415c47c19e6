/*
 * Two outcome constants, SUCCESS and FAILED, with no fields or methods.
 */
package com.solritra.controller.enumeration;

public enum ResponseStatus {
    SUCCESS,
    FAILED
}
