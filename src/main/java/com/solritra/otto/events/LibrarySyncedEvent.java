package com.solritra.otto.events;

/**
 * Posted when a library sync ends, with its outcome.
 */
public class LibrarySyncedEvent {

    private Status status;

    public LibrarySyncedEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {SUCCESS, ERROR}
}
