/*
 * One platform constant, ANDROID, with no fields or methods beyond it.
 */
package com.solritra.controller.enumeration;

public enum SectionPlatform {
    ANDROID
}
