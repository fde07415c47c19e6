/*
 * Empty event whose posted type is its only information.
 */
package com.solritra.otto.events;

public class AudiobookScanResult {}
