package com.solritra.otto.events;

/**
 * Posted after a payment method has been saved on the server.
 */
public class PaymentMethodSavedEvent {

    private boolean saved;

    public PaymentMethodSavedEvent(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }
}
