/*
 * Five credit kind constants, ranging from size and messages to audiobooks.
 */
package com.solritra.controller.enumeration;

public enum CreditType {
    SIZE,
    MESSAGES,
    TRACKS,
    EM_MUSIC,
    EM_AUDIOBOOKS,
}
