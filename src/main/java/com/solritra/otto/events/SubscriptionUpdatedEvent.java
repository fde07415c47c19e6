package com.solritra.otto.events;

/**
 * This event is sent whenever a subscription to audiobooks library is updated.
 *
 */
public class SubscriptionUpdatedEvent {}
