/*
 * Mutable event carrying an audiobook and its wish-list item id, with an optional section type and
 * index. Every field has a getter and a setter.
 */
package com.solritra.otto.events;

import com.solritra.controller.enumeration.SectionType;
import com.solritra.persistence.model.Audiobook;

public class AudiobookAddedToWishListEvent {

    private Audiobook audiobook;
    private SectionType sectionType;
    private int sectionIndex;

    /**
     * Boxed, so it can be null when no item id is supplied.
     */
    private Integer wishListItemId;


    /**
     * Leaves sectionType null and sectionIndex 0, so an omitted index reads the same as index 0.
     */
    public AudiobookAddedToWishListEvent(Audiobook audiobook, Integer wishListItemId) {
        this.audiobook = audiobook;
        this.wishListItemId = wishListItemId;
    }

    /**
     * Use this form when listeners need to locate the audiobook within a specific section.
     */
    public AudiobookAddedToWishListEvent(Audiobook audiobook, Integer wishListItemId, SectionType sectionType, int sectionIndex) {
        this.audiobook = audiobook;
        this.wishListItemId = wishListItemId;
        this.sectionType = sectionType;
        this.sectionIndex = sectionIndex;
    }

    public Integer getWishListItemId() {
        return wishListItemId;
    }

    public void setWishListItemId(Integer wishListItemId) {
        this.wishListItemId = wishListItemId;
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
