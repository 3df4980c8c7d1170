/*
 * A main-thread step that replaces Audio131259's progress dialog with the track info dialog once
 * the stream metadata has arrived.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Fills the fields from trackData and resets the scroll for the new content before it shows
 * dialog 2.
 */
final class SecondaryShowTrackInfoRunnable implements Runnable {

    final Audio131259 audio;

    final AudioItem item;

    final StreamMetadata trackData;

    SecondaryShowTrackInfoRunnable(Audio131259 audio, AudioItem item, StreamMetadata trackData) {
        this.audio = audio;
        this.item = item;
        this.trackData = trackData;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio131259.DIALOG_GETTING_TRACK_INFO);
        // The fields are filled from item and trackData before showDialog, so the dialog opens
        // with this item's values. This step leaves the task and the pending item as they are.
        Audio131259.applyTrackInfo(audio, item, trackData);
        Audio131259.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio131259.DIALOG_TRACK_INFO);
    }
}
