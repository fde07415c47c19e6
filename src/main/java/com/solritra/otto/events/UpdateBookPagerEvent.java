package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

import java.util.List;

/**
 * Event carrying a list of library audiobooks for listeners to apply.
 */
public class UpdateBookPagerEvent {

    private List<LibraryAudiobook> libraryBooks;


    /**
     * Keeps the given list reference, so later changes made by the poster show up to listeners.
     */
    public UpdateBookPagerEvent(List<LibraryAudiobook> libraryBooks) {
        this.libraryBooks = libraryBooks;
    }

    public List<LibraryAudiobook> getLibraryBooks() {
        return libraryBooks;
    }

    public void setLibraryBooks(List<LibraryAudiobook> libraryBooks) {
        this.libraryBooks = libraryBooks;
    }

}
