package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

/**
 * Event carrying the library audiobook whose progress changed, with a getter and a setter.
 */
public class LibraryAudiobookProgressUpdatedEvent {

    private LibraryAudiobook libraryAudiobook;

    public LibraryAudiobookProgressUpdatedEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }
}
