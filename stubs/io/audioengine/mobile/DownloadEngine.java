// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

import rx.Observable;

/**
 * Downloads nothing. A START request's stream, on subscription, emits one error event (code -1, a
 * message saying the engine is not available here, the request's content and chapter, 0 percent)
 * and completes. PAUSE, CANCEL and DELETE streams complete at once without events.
 */
public class DownloadEngine {

    DownloadEngine() {
    }

    public Observable<DownloadEvent> submit(DownloadRequest request) {
        if (request.action != DownloadRequest.Action.START) {
            return Observable.empty();
        }
        return Observable.just(new DownloadEvent(true, AudioEngine.NOT_AVAILABLE_CODE, AudioEngine.NOT_AVAILABLE_MESSAGE,
                new Content(request.contentId), new Chapter(request.part, request.chapter), 0));
    }
}
