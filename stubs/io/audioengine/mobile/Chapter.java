// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** The part and chapter an event is about, taken from its request. */
public class Chapter {

    private final int part;
    private final int chapter;

    Chapter(int part, int chapter) {
        this.part = part;
        this.chapter = chapter;
    }

    public int getPart() {
        return part;
    }

    public int getChapter() {
        return chapter;
    }
}
