/*
 * Argument to Playlist.moveNext that tells a skip apart from a natural track end.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Why the playlist moves on: the user asked (MANUAL), or the current track ended (TRACK_END).
 * Repeating one track holds only for TRACK_END.
 */
public enum NextTrigger {
    MANUAL,
    TRACK_END
}
