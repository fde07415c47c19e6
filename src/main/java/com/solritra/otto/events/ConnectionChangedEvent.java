package com.solritra.otto.events;

/**
 * Posted whenever the network comes or goes.
 */
public class ConnectionChangedEvent {

    private Status status;

    public ConnectionChangedEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {CONNECTED, DISCONNECTED}
}
