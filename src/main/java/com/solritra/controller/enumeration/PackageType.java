/*
 * Two package kind constants, SUSBCRIPTION and COUNTED, with no other members.
 */
package com.solritra.controller.enumeration;

public enum PackageType {
    SUSBCRIPTION,
    COUNTED
}
