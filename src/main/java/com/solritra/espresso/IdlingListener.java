/*
 * Contract for holding an IdlingCallback and accepting boolean idle-state notifications.
 */
package com.solritra.espresso;

public interface IdlingListener {
    void setIdlingCallback(IdlingCallback idlingCallback);
    void notifyIdlingResource(boolean isIdle);
}
