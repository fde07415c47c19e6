package com.solritra.otto.events;

/**
 * Posted when the skip forward and back interval changes. The value is in seconds.
 */
public class ForwardBackUpdatedEvent {

    private int newValue;

    public ForwardBackUpdatedEvent(int newValue) {
        this.newValue = newValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
