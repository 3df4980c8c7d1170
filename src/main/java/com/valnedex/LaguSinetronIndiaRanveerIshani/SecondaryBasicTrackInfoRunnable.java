/*
 * Has the same flow as PrimaryBasicTrackInfoRunnable, but for Audio131259. It clears the task and
 * the pending item and resets the scroll through that class's static helpers.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Opens dialog 2 for an item when only its title and description are known.
 */
final class SecondaryBasicTrackInfoRunnable implements Runnable {

    final Audio131259 audio;

    final AudioItem item;

    SecondaryBasicTrackInfoRunnable(Audio131259 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio131259.DIALOG_GETTING_TRACK_INFO);
        // Here the task and pending item are released before the fields are filled.
        Audio131259.clearTrackInfoTask(audio);
        Audio131259.clearPendingItem(audio);

        // Only the title and description come from the item. The other fields are blanked so
        // nothing from a previous track remains.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // The dialog opens at the top of the new text, not at the old offset.
        Audio131259.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        // showingTrackInfo is set before the dialog shows; the cancel listener clears it again.
        audio.showDialog(Audio131259.DIALOG_TRACK_INFO);
    }
}
