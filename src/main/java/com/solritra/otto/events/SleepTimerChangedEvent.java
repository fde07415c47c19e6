package com.solritra.otto.events;

/**
 * Carries the new sleep timer choice in seconds. 0 turns it off and -1 stops at the end of the
 * chapter.
 */
public class SleepTimerChangedEvent {

    private int newValue;

    public SleepTimerChangedEvent(int newValue) {
        this.newValue = newValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
