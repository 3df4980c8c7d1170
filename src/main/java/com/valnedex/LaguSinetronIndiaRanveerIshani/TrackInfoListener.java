/*
 * The callback through which the info tasks deliver their single result to the screen.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Receives the metadata read by AssetInfoTask or RemoteInfoTask on the main thread. trackInfo is
 * null when the file could not be read.
 */
interface TrackInfoListener {

    void onTrackInfoReceived(TrackInfo trackInfo);
}
