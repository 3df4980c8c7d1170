/*
 * The states a playlist request passes through. Loading and expanding each have in-progress,
 * result, error and cancelled constants, saving has no cancelled one, and UNKNOWN covers the time
 * before any request.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Status of a playlist manager's latest request. The managers store it by name() in their
 * preferences, so renaming a constant loses the stored value.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
