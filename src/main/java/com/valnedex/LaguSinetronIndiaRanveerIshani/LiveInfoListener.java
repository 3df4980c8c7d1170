/*
 * Callback pair that LiveInfoTask calls from onPostExecute; a failed fetch triggers both, so
 * onTrackLoaded must also handle empty metadata.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Receives the result of LiveInfoTask on the main thread. On failure onTrackError comes first,
 * with the stream URI and a code (-1 connection or IO, -2 HTTP status, -3 unparsable page), then
 * onTrackLoaded with StreamMetadata.empty().
 */
interface LiveInfoListener {

    void onTrackLoaded(StreamMetadata trackData);

    void onTrackError(String streamUri, int error);
}
