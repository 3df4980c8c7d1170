/*
 * A main-thread step on Audio131541 that swaps the progress dialog for the track info dialog. Only
 * the title and description come from the item, and the other text fields are blanked.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Opens dialog 2 for an item when only its title and description are known.
 */
final class PrimaryBasicTrackInfoRunnable implements Runnable {

    final Audio131541 audio;

    final AudioItem item;

    PrimaryBasicTrackInfoRunnable(Audio131541 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio131541.DIALOG_GET_TRACK_INFO);
        // Here the task and pending item are released before the fields are filled.
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        // Blanked so that artist, album, year and shoutcast values from an earlier track never
        // show with this one.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // The dialog starts at the top rather than at the previous item's scroll offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio131541.DIALOG_TRACK_INFO);
    }
}
