/*
 * Callback contract that receives one boolean reporting the idle state.
 */
package com.solritra.espresso;

public interface IdlingCallback {
    void notify(boolean isIdle);
}
