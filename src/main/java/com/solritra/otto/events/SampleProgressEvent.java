package com.solritra.otto.events;

import com.solritra.persistence.model.Audiobook;

/**
 * Mutable event pairing an audiobook with sample playback progress and duration as ints. No
 * relation between the two is enforced, so progress may exceed duration.
 */
public class SampleProgressEvent {

    private Audiobook audiobook;
    private int progress;
    private int duration;

    /**
     * Parameters go audiobook, progress, duration. For example, (book, 1500, 30000) means a
     * progress of 1500 out of a duration of 30000.
     */
    public SampleProgressEvent(Audiobook audiobook, int progress, int duration) {
        this.audiobook = audiobook;
        this.progress = progress;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
