// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

import android.content.Context;

/**
 * Entry point. init() with a non-empty session key makes the single instance (a second init keeps
 * the one already made); getInstance() throws until then; reset() drops it again.
 */
public class AudioEngine {

    /** Code and message of the one event the stand-in engines report for play and download requests. */
    static final int NOT_AVAILABLE_CODE = -1;
    static final String NOT_AVAILABLE_MESSAGE =
            "The audio engine is not available in this build; nothing is played or downloaded.";

    private static volatile AudioEngine instance;

    private final PlaybackEngine playbackEngine = new PlaybackEngine();
    private final DownloadEngine downloadEngine = new DownloadEngine();

    private AudioEngine() {
    }

    /** The context and log level are not used. */
    public static synchronized void init(Context context, String sessionKey, LogLevel logLevel) throws AudioEngineException {
        if (sessionKey == null || sessionKey.isEmpty()) {
            throw new AudioEngineException("No session key given");
        }
        if (instance == null) {
            instance = new AudioEngine();
        }
    }

    public static boolean initialized() {
        return instance != null;
    }

    public static AudioEngine getInstance() throws AudioEngineException {
        AudioEngine current = instance;
        if (current == null) {
            throw new AudioEngineException("AudioEngine not initialized");
        }
        return current;
    }

    public PlaybackEngine getPlaybackEngine() {
        return playbackEngine;
    }

    public DownloadEngine getDownloadEngine() {
        return downloadEngine;
    }

    /** Forgets the instance, so initialized() is false until init() is called again. */
    public void reset() {
        synchronized (AudioEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
