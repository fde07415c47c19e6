// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster;

/** An adapter that creates and binds items; items receive it in init and bind. */
public interface Adapter {
}
