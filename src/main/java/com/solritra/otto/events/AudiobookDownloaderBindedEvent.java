/*
 * Event handing subscribers an AudiobookDownloader reference. Its accessors are spelled
 * getAudiobookDonwloader and setAudiobookDonwloader, and callers must use those exact names.
 */
package com.solritra.otto.events;

import com.solritra.util.AudiobookDownloader;

public class AudiobookDownloaderBindedEvent {

    private AudiobookDownloader audiobookDonwloader;

    public AudiobookDownloaderBindedEvent(AudiobookDownloader audiobookDonwloader) {
        this.audiobookDonwloader = audiobookDonwloader;
    }

    public AudiobookDownloader getAudiobookDonwloader() {
        return audiobookDonwloader;
    }

    public void setAudiobookDonwloader(AudiobookDownloader audiobookDonwloader) {
        this.audiobookDonwloader = audiobookDonwloader;
    }
}
