// Stand-in for the outside audio engine SDK, which cannot be had here; it plays and downloads nothing.
package io.audioengine.mobile;

/** Accepted by AudioEngine.init() and not used. */
public enum LogLevel {
    VERBOSE
}
