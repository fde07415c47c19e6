// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

import java.util.UUID;

/**
 * What to do with a book's download. Without an id a new random one is made. The license id, the
 * type and the trailing boolean are accepted and not used.
 */
public class DownloadRequest {

    public enum Action {
        START,
        PAUSE,
        CANCEL,
        DELETE
    }

    public enum Type {
        TO_END_WRAP
    }

    public final String id;
    final String contentId;
    final int part;
    final int chapter;
    final Action action;

    public DownloadRequest(String contentId, int part, int chapter, String licenseId, Action action, Type type, boolean option) {
        this(UUID.randomUUID().toString(), contentId, part, chapter, licenseId, action, type, option);
    }

    public DownloadRequest(String id, String contentId, int part, int chapter, String licenseId, Action action, Type type, boolean option) {
        this.id = id;
        this.contentId = contentId;
        this.part = part;
        this.chapter = chapter;
        this.action = action;
    }
}
