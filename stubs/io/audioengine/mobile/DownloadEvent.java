// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** One report on a download request; the stand-in only makes error reports (see DownloadEngine.submit). */
public class DownloadEvent {

    private final boolean error;
    private final Integer code;
    private final String message;
    private final Content content;
    private final Chapter chapter;
    private final int contentPercentage;

    DownloadEvent(boolean error, int code, String message, Content content, Chapter chapter, int contentPercentage) {
        this.error = error;
        this.code = code;
        this.message = message;
        this.content = content;
        this.chapter = chapter;
        this.contentPercentage = contentPercentage;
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

    public int getContentPercentage() {
        return contentPercentage;
    }
}
