package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Fills the track info fields once lookup finishes, then opens dialog 2.
 */
final class SecondaryTrackInfoCallback implements TrackInfoListener {

    final Audio131259 audio;

    final AudioItem item;

    SecondaryTrackInfoCallback(Audio131259 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfoReceived(TrackInfo trackInfo) {
        // Dialog 3 and the timeout are cleared first, so neither outlasts the result.
        audio.removeDialog(3);
        audio.cancelTimeout();

        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        // All fields must be set before the content is built. Locks are released only after that.
        audio.buildTrackInfoContent();
        audio.showingTrackInfo = true;
        audio.releaseLocks();
        audio.showDialog(2);
    }
}
