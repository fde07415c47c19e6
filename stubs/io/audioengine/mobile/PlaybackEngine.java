// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * Keeps the state a player would have without playing anything. The state stream starts at IDLE
 * and is set by play (PLAYING), pause (PAUSED), resume (PLAYING) and stop (STOPPED); it replays
 * the current state to each new subscriber. The position never advances by itself.
 */
public class PlaybackEngine {

    private final BehaviorSubject<PlayerState> state = BehaviorSubject.create(PlayerState.IDLE);
    private final Subject<PlayerState, PlayerState> stateInput = state.toSerialized();

    private volatile int chapter;
    private volatile long position;
    private volatile float speed = 1.0f;

    PlaybackEngine() {
    }

    /**
     * Stores the request's chapter, position and speed and sets the state to
     * PLAYING. The returned stream, on subscription, emits one error event (code -1, a message
     * saying the engine is not available here, the request's content and chapter, its position,
     * duration 0) and completes.
     */
    public Observable<PlaybackEvent> play(PlayRequest request) {
        chapter = request.chapter;
        position = request.position;
        speed = request.speed;
        stateInput.onNext(PlayerState.PLAYING);
        return Observable.just(new PlaybackEvent(true, AudioEngine.NOT_AVAILABLE_CODE, AudioEngine.NOT_AVAILABLE_MESSAGE,
                new Content(request.contentId), new Chapter(request.part, request.chapter), request.position, 0L));
    }

    public Observable<PlayerState> getState() {
        return state.asObservable();
    }

    public void pause() {
        stateInput.onNext(PlayerState.PAUSED);
    }

    public void resume() {
        stateInput.onNext(PlayerState.PLAYING);
    }

    public void stop() {
        stateInput.onNext(PlayerState.STOPPED);
    }

    public void seekTo(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Moves the stored chapter on by one and the position to 0. */
    public void nextChapter() {
        chapter = chapter + 1;
        position = 0L;
    }

    /** Moves the stored chapter back by one (not below 0) and the position to 0. */
    public void previousChapter() {
        chapter = Math.max(0, chapter - 1);
        position = 0L;
    }

    /** Nothing plays, so there is no audio focus to manage; the setting is ignored. */
    public void manageAudioFocus(boolean manage) {
    }

    /** Nothing plays, so there is no noisy-output event to react to; the setting is ignored. */
    public void manageBecomingNoisy(boolean manage) {
    }
}
