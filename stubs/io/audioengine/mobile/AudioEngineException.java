// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** Thrown by AudioEngine.init() without a session key and by AudioEngine.getInstance() before init. */
public class AudioEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public AudioEngineException(String message) {
        super(message);
    }
}
