package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

/**
 * Event carrying one deleted library audiobook, with a getter and a setter for it.
 */
public class LibraryAudiobookDeletedEvent {

    private LibraryAudiobook libraryAudiobook;

    public LibraryAudiobookDeletedEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }
}
