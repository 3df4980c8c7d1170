/*
 * An AsyncTask that takes one URL and reads its tags with MediaMetadataRetriever off the main
 * thread. It then passes a TrackInfo, or null, to a TrackInfoListener on the main thread. It also
 * implements TrackInfoTask, so the screen can cancel it through that interface.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads artist, album and year of a remote file from its URL in the background and hands them to
 * the listener. A file that cannot be read hands null. Nothing is delivered after cancel.
 */
final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

    private final TrackInfoListener listener;

    RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only params[0] is read, and an empty header map goes with the request.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return TrackInfo.from(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // This runs in finally, so the retriever is freed whether or not reading
                // succeeded.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // AsyncTask calls onCancelled instead of this method once the task is cancelled.
        listener.onTrackInfoReceived(info);
    }
}
