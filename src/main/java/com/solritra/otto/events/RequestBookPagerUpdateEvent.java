package com.solritra.otto.events;

/**
 * Empty event whose posted type is its only information.
 */
public class RequestBookPagerUpdateEvent {}
