package com.solritra.otto.events;

/**
 * Event exposing a public connecting flag set at construction.
 */
public class ConnectingChromecast {
    public boolean isConnecting;

    public ConnectingChromecast(boolean isConnecting) {
        this.isConnecting = isConnecting;
    }
}
