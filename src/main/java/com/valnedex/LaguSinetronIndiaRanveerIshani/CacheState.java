/*
 * Lists the states an entry can hold, covering both download steps and playback of the cached
 * track.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * State of one cache entry: its download progress, or the player's state for that track.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
