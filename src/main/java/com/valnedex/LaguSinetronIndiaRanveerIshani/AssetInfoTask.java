/*
 * Reads an asset's metadata through MediaMetadataRetriever on AsyncTask's worker thread. The
 * resulting TrackInfo, or null, then goes to the listener in onPostExecute on the main thread.
 * Only the first descriptor passed to execute is used.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads artist, album and year of an asset in the background and hands them to the listener. The
 * descriptor is closed when done. A file that cannot be read hands null. Nothing is delivered
 * after cancel.
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
        implements TrackInfoTask {

    private final TrackInfoListener listener;

    AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        // Only params[0] is read and closed.
        AssetFileDescriptor afd = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The start offset and length restrict the retriever to the asset's own region of its
            // file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            return TrackInfo.from(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Release and close are each wrapped on their own, so a failure in one still lets the
            // other run.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoReceived(info);
    }
}
