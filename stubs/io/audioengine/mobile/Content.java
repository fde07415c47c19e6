// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** The book an event is about, named by the content id of its request. */
public class Content {

    private final String id;

    Content(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String id() {
        return id;
    }
}
