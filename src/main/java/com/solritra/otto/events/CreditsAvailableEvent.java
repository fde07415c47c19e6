package com.solritra.otto.events;

/**
 * Carries the user's current credit balance after it has been refreshed.
 */
public class CreditsAvailableEvent {

    private int availableCredit;

    public CreditsAvailableEvent(int availableCredit) {
        this.availableCredit = availableCredit;
    }

    public int getAvailableCredit() {
        return availableCredit;
    }
}
