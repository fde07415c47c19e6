// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** One report on a play request; the stand-in only makes error reports (see PlaybackEngine.play). */
public class PlaybackEvent {

    private final boolean error;
    private final Integer code;
    private final String message;
    private final Content content;
    private final Chapter chapter;
    private final long position;
    private final long duration;

    PlaybackEvent(boolean error, int code, String message, Content content, Chapter chapter, long position, long duration) {
        this.error = error;
        this.code = code;
        this.message = message;
        this.content = content;
        this.chapter = chapter;
        this.position = position;
        this.duration = duration;
    }

    public boolean isError() {
        return error;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Content getContent() {
        return content;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
