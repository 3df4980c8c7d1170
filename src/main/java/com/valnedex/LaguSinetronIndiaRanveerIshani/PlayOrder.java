/*
 * Chooses whether Playlist steps by index or through its shuffled order.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Stored by name() under PLAYLIST_MODE in the screens' options file.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
