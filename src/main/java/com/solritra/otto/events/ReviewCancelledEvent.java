package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

/**
 * Event carrying the library audiobook whose review was cancelled, with a getter and a setter.
 */
public class ReviewCancelledEvent {

    private LibraryAudiobook libraryAudiobook;

    public ReviewCancelledEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }
}
