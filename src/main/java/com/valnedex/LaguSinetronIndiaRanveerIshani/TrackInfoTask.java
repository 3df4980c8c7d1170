/*
 * The cancel handle the screens keep for a running lookup, whatever its concrete task type.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * A running track info lookup that the screen can cancel. AssetInfoTask, RemoteInfoTask and
 * LiveInfoTask get cancel from AsyncTask.
 */
interface TrackInfoTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
