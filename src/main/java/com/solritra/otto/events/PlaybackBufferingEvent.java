package com.solritra.otto.events;

/**
 * Event exposing a public buffering flag set at construction.
 */
public class PlaybackBufferingEvent {
    public boolean isBuffering;

    public PlaybackBufferingEvent(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }
}
