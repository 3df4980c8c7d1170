/*
 * Three repeat settings: none, the current track, or the whole list.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Stored by name() under REPEAT_MODE in the screens' options file.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
