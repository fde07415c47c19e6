/*
 * Mutable event carrying an audiobook to take off the wish list, optionally with the section type
 * and index it sits in. Unlike the add event, it has no wish-list item id.
 */
package com.solritra.otto.events;

import com.solritra.controller.enumeration.SectionType;
import com.solritra.persistence.model.Audiobook;

public class AudiobookRemoveFromWishListEvent {

    private Audiobook audiobook;
    private SectionType sectionType;
    private int sectionIndex;


    /**
     * Leaves sectionType null and sectionIndex 0, so the index alone cannot show whether a section
     * was given.
     */
    public AudiobookRemoveFromWishListEvent(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    public AudiobookRemoveFromWishListEvent(Audiobook audiobook, SectionType sectionType, int sectionIndex) {
        this.audiobook = audiobook;
        this.sectionType = sectionType;
        this.sectionIndex = sectionIndex;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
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
