/*
 * The life of a background task: waiting, running, and then ending as DONE, FAILED or CANCELLED.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * State of a PlaylistFile read or write and of a PlaylistBuilder expansion. CANCELLED may be set
 * from another thread; the running task checks it between steps.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    FAILED,
    CANCELLED
}
