/*
 * Event handing subscribers an AudiobookPlayer reference, set by the constructor and replaceable
 * through the setter.
 */
package com.solritra.otto.events;

import com.solritra.player.AudiobookPlayer;

public class AudiobookPlayerBindedEvent {

    private AudiobookPlayer audiobookPlayer;

    public AudiobookPlayerBindedEvent(AudiobookPlayer audiobookPlayer) {
        this.audiobookPlayer = audiobookPlayer;
    }

    public AudiobookPlayer getAudiobookPlayer() {
        return audiobookPlayer;
    }

    public void setAudiobookPlayer(AudiobookPlayer audiobookPlayer) {
        this.audiobookPlayer = audiobookPlayer;
    }
}
