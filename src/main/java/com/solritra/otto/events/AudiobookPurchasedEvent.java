/*
 * Mutable event carrying a purchased library audiobook, optionally tagged with the section type
 * and index it belongs to. All three fields have getters and setters, so a listener can read or
 * rewrite the section details after the event is built.
 */
package com.solritra.otto.events;

import com.solritra.controller.enumeration.SectionType;
import com.solritra.persistence.model.LibraryAudiobook;

public class AudiobookPurchasedEvent {

    private LibraryAudiobook libraryAudiobook;
    private SectionType sectionType;
    private int sectionIndex;

    /**
     * Leaves sectionType null and sectionIndex 0. Listeners must check sectionType before trusting
     * the index, because 0 is also a valid position.
     */
    public AudiobookPurchasedEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public AudiobookPurchasedEvent(LibraryAudiobook libraryAudiobook, SectionType sectionType, int sectionIndex) {
        this.libraryAudiobook = libraryAudiobook;
        this.sectionType = sectionType;
        this.sectionIndex = sectionIndex;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
}
