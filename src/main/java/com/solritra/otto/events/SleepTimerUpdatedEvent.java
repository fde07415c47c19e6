package com.solritra.otto.events;

/**
 * Posted as the sleep timer counts down; 0 means it has run out.
 */
public class SleepTimerUpdatedEvent {

    private int secondsRemaining;

    public SleepTimerUpdatedEvent(int secondsRemaining) {
        this.secondsRemaining = secondsRemaining;
    }

    public int getSecondsRemaining() {
        return secondsRemaining;
    }
}
