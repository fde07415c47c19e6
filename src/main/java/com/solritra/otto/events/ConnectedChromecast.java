package com.solritra.otto.events;

/**
 * Event exposing a public connected flag set at construction.
 */
public class ConnectedChromecast {
    public boolean isConnected;

    public ConnectedChromecast(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
