package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

/**
 * Event carrying a library audiobook and a boolean. The boolean lets one event type report both
 * marking the book finished and clearing that mark.
 */
public class LibraryAudiobookFinishedEvent {

    private LibraryAudiobook libraryAudiobook;
    private boolean finished;

    public LibraryAudiobookFinishedEvent(LibraryAudiobook libraryAudiobook, boolean finished) {
        this.libraryAudiobook = libraryAudiobook;
        this.finished = finished;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
