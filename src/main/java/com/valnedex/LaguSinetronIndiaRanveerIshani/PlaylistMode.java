/*
 * A one-constant enum of how a playlist advances; AUTOMATIC is its only value.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * AUTOMATIC playlists move on by themselves when a track ends.
 */
public enum PlaylistMode {
    AUTOMATIC
}
