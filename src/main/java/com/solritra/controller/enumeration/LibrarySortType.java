/*
 * Six library sort keys: recent, title, author, length, progress, purchase date.
 */
package com.solritra.controller.enumeration;

public enum LibrarySortType {
    RECENT,
    TITLE,
    AUTHOR,
    LENGTH,
    PROGRESS,
    PURCHASE_DATE
}
