package com.solritra.otto.events;

/**
 * Carries the chosen playback speed, e.g. 1.0 for normal speed.
 */
public class PlaybackSpeedEvent {

    private float speed;

    public PlaybackSpeedEvent(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
