/*
 * Stored in each Playlist; PlaylistAdapter picks the current row's icon from it.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * AudioService's player state. The STATE extra of its STATE_CHANGED broadcast carries name(), and
 * the receivers read it back with valueOf, so the names are part of that broadcast.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
