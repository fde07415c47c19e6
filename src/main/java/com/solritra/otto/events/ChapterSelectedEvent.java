package com.solritra.otto.events;

import com.solritra.persistence.model.Chapter;

/**
 * Posted when the user picks a chapter from the chapter list.
 */
public class ChapterSelectedEvent {

    private Chapter chapter;

    public ChapterSelectedEvent(Chapter chapter) {
        this.chapter = chapter;
    }

    public Chapter getChapter() {
        return chapter;
    }
}
