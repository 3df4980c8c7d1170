package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Opens dialog 2 for an item when only its title and URL are known.
 */
final class PrimaryTrackStartRunnable implements Runnable {

    final Audio117889 audio;

    final AudioItem item;

    PrimaryTrackStartRunnable(Audio117889 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.cancelTimeout();
        // Here locks are released before the fields are filled, not after the build.
        audio.releaseLocks();

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        audio.buildTrackInfoContent();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
