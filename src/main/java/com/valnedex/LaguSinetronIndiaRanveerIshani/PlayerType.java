/*
 * Because the ordinal travels, adding a constant before STREAM changes what receivers read.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * How tracks are played; STREAM plays each track from its source. The PLAYER_TYPE extra carries
 * ordinal().
 */
public enum PlayerType {
    STREAM
}
