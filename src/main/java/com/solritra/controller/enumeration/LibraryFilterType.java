/*
 * Six library filter constants, from ALL to UPLOADED, with no behavior.
 */
package com.solritra.controller.enumeration;

public enum LibraryFilterType {
    ALL,
    UNPLAYED,
    UNFINISHED,
    COMPLETED,
    DOWNLOADED,
    UPLOADED
}
