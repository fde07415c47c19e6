// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.markers;

/** Marks the shared resources (colors, fonts, ...) an adapter hands to its items when binding. */
public interface ItemResources {
}
