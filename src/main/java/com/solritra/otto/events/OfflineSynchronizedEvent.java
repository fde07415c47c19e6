package com.solritra.otto.events;

/**
 * Notifies that offline function has been synchronized with succes.
 *
 */
public class OfflineSynchronizedEvent {}
