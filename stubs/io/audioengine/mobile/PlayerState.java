// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSED,
    BUFFERING,
    STOPPED
}
