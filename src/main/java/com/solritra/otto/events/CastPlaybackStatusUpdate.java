/*
 * Value holder for a cast playback snapshot: player state, position, time left, chapter duration,
 * playing chapter and a chapter number, all in public mutable fields.
 */
package com.solritra.otto.events;

import com.solritra.persistence.model.Chapter;

import io.audioengine.mobile.PlayerState;

public class CastPlaybackStatusUpdate {
    public PlayerState playerState;
    public long currentPosition;
    public long timeLeft;
    public long chapterDuration;
    public Chapter playingChapter;
    public int lastChapterNumber;

    /**
     * Parameters run in a different order from the fields: the chapter number comes first and the
     * player state last.
     */
    public CastPlaybackStatusUpdate(int number, Chapter playingChap, long timeLeftValue, long chapterDurationValue, long currentPositionValue, PlayerState playerStateValue) {
        this.timeLeft = timeLeftValue;
        this.playerState = playerStateValue;
        this.playingChapter = playingChap;
        this.chapterDuration = chapterDurationValue;
        this.currentPosition = currentPositionValue;
        this.lastChapterNumber = number;
    }
}
