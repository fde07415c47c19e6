/*
 * Event carrying one library audiobook, fixed at construction because only a getter exists.
 */
package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;

public class AudiobookDownloadNextChapterEvent {

    private LibraryAudiobook libraryAudiobook;

    public AudiobookDownloadNextChapterEvent(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }
}
