// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** What to play. The license id and the trailing boolean are accepted and not used. */
public class PlayRequest {

    final String contentId;
    final int part;
    final int chapter;
    final long position;
    final float speed;

    public PlayRequest(String licenseId, String contentId, int part, int chapter, long position, float speed, boolean option) {
        this.contentId = contentId;
        this.part = part;
        this.chapter = chapter;
        this.position = position;
        this.speed = speed;
    }
}
