/*
 * Event naming the library audiobook now playing, together with a flag for where the event came
 * from.
 */
package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

public class CurrentlyPlayingAudiobookEvent {

    // when true, event comes from server
    private boolean isServerEvent;
    private LibraryAudiobook libraryAudiobook;

    /**
     * The flag has no setter, so its origin is fixed at construction. The audiobook can still be
     * replaced.
     */
    public CurrentlyPlayingAudiobookEvent(LibraryAudiobook libraryAudiobook, boolean isServerEvent) {
        this.libraryAudiobook = libraryAudiobook;
        this.isServerEvent = isServerEvent;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public boolean isServerEvent() {
        return isServerEvent;
    }
}
