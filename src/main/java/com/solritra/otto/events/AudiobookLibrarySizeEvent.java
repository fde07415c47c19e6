package com.solritra.otto.events;

/**
 * Posted after a library sync with the number of books received; 0 also stands for a failed sync.
 */
public class AudiobookLibrarySizeEvent {

    private int size;

    public AudiobookLibrarySizeEvent(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
