/*
 * A main-thread step that replaces Audio131541's progress dialog with the track info dialog once
 * the stream metadata for the item has arrived.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Fills the fields from the stream metadata and resets the scroll for the new content before it
 * shows dialog 2.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Audio131541 audio;

    final AudioItem item;

    final StreamMetadata streamMetadata;

    ShowTrackInfoRunnable(Audio131541 audio, AudioItem item, StreamMetadata streamMetadata) {
        this.audio = audio;
        this.item = item;
        this.streamMetadata = streamMetadata;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio131541.DIALOG_GET_TRACK_INFO);
        // The fields are set before showDialog, so the dialog opens with this item's values.
        // Unlike the basic variant, this step leaves trackInfoTask and pendingTrackInfoItem
        // untouched.
        audio.setStreamTrackInfo(item, streamMetadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio131541.DIALOG_TRACK_INFO);
    }
}
