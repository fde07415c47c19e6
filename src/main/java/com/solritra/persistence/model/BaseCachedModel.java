package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.solritra.persistence.model.enumeration.ActionType;

/**
 * Adds local sync state: the pending action, and whether that action must also reach the server.
 * Audiobook.bookmarks() hides delete rows that have this flag set.
 */
public abstract class BaseCachedModel extends BaseModel{

    @Column(name = "actionType")
    private ActionType actionType;

    @Column(name = "shouldSyncWithServer")
    private boolean shouldSyncWithServer;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * This parameter means whether or not an object that has been marked for deletion shall be deleted from the
     * local DB and from the server DB or just from the local DB.
     */
    public boolean shouldSyncWithServer() {
        return shouldSyncWithServer;
    }

    public void setShouldSyncWithServer(boolean shouldSyncWithServer) {
        this.shouldSyncWithServer = shouldSyncWithServer;
    }
}
