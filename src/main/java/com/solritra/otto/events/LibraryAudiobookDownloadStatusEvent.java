package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

/**
 * Event carrying a library audiobook whose download status listeners should read from the object
 * itself.
 */
public class LibraryAudiobookDownloadStatusEvent {

    private LibraryAudiobook libraryAudiobook;

    public LibraryAudiobookDownloadStatusEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }
}
