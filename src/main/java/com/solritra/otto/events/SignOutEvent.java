package com.solritra.otto.events;

/**
 * Notifies the app that user signed out.
 *
 */
public class SignOutEvent {}
