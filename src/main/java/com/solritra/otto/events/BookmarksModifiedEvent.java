/*
 * Mutable event describing a bookmark change for a library audiobook. The change kind is one of
 * four ModifiedEventType values, and every field has a getter and a setter.
 */
package com.solritra.otto.events;

import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.LibraryAudiobook;

public class BookmarksModifiedEvent {

    private Bookmark bookmark;
    private LibraryAudiobook libraryAudiobook;

    /**
     * Tells listeners which kind of change happened and therefore whether the bookmark field is
     * meaningful.
     */
    private ModifiedEventType modifiedEventType;


    /**
     * Leaves bookmark null. This suits changes that concern the whole audiobook rather than one
     * bookmark, such as TRUNCATED.
     */
    public BookmarksModifiedEvent(LibraryAudiobook libraryAudiobook, ModifiedEventType modifiedEventType) {
        this.libraryAudiobook = libraryAudiobook;
        this.modifiedEventType = modifiedEventType;
    }

    public BookmarksModifiedEvent(Bookmark bookmark, LibraryAudiobook libraryAudiobook, ModifiedEventType modifiedEventType) {
        this.bookmark = bookmark;
        this.libraryAudiobook = libraryAudiobook;
        this.modifiedEventType = modifiedEventType;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public ModifiedEventType getModifiedEventType() {
        return modifiedEventType;
    }

    public void setModifiedEventType(ModifiedEventType modifiedEventType) {
        this.modifiedEventType = modifiedEventType;
    }

    /**
     * The four change kinds listeners may switch on; a new value needs handling wherever this enum
     * is switched on.
     */
    public enum ModifiedEventType {ADDED, UPDATED, DELETED, TRUNCATED}
}
