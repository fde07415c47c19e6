// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.model.markers;

/** An item with a key that identifies it in its adapter. */
public interface Trackable<KT> {

    KT getTrackKey();
}
