package com.solritra.otto.events;

/**
 * Posted when the sample player changes state.
 */
public class SampleStateEvent {

    private State state;

    public SampleStateEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {PREPARED, BUFFERING, PLAYING, PAUSED, STOPPED}
}
