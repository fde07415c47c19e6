package com.solritra.otto.events;

/**
 * Posted when offline mode is switched on or off.
 */
public class OfflineModeEvent {

    private boolean offlineMode;

    public OfflineModeEvent(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
