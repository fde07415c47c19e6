package com.solritra.otto.events;

import com.solritra.persistence.model.enumeration.UploadingStatus;

/**
 * Immutable snapshot of upload state: a status, a progress value and book counters.
 */
public class UploadingStatusUpdateEvent {

    private UploadingStatus status;
    private int progress;
    private int totalBooks;
    private int currentBook;
    private int failedCount;

    /**
     * Nothing checks the counters. For example, (status, 50, 4, 2, 1) means a progress of 50 with
     * book 2 of 4 current and one book failed.
     */
    public UploadingStatusUpdateEvent(UploadingStatus status, int progress, int totalBooks, int currentBook, int failedCount) {
        this.status = status;
        this.progress = progress;
        this.totalBooks = totalBooks;
        this.currentBook = currentBook;
        this.failedCount = failedCount;
    }

    public UploadingStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalBooks() {
        return totalBooks;
    }

    public int getCurrentBook() {
        return currentBook;
    }

    public int getFailedCount() {
        return failedCount;
    }
}
