package com.solritra.otto.events;

import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Review;

/**
 * Mutable event carrying a library audiobook, a review and a ReviewType. All three fields have
 * getters and setters.
 */
public class ReviewUpdatedEvent {

    private LibraryAudiobook libraryAudiobook;
    private Review review;
    private ReviewType type;

    public ReviewUpdatedEvent(LibraryAudiobook libraryAudiobook, Review review, ReviewType type) {
        this.libraryAudiobook = libraryAudiobook;
        this.review = review;
        this.type = type;
    }

    public LibraryAudiobook getLibraryAudiobook() {
        return libraryAudiobook;
    }

    public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        this.libraryAudiobook = libraryAudiobook;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public ReviewType getType() {
        return type;
    }

    public void setType(ReviewType type) {
        this.type = type;
    }

    /**
     * NEW and UPDATE let one event type tell listeners whether the review was just created or
     * changed.
     */
    public enum ReviewType {
        NEW, UPDATE
    }
}
