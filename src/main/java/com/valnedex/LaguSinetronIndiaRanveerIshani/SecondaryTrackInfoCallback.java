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
        // Dialog 3 is cleared first, so it does not outlast the result.
        audio.removeDialog(Audio131259.DIALOG_GETTING_TRACK_INFO);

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
        audio.trackInfoDescription = item.getDescription();

        // All fields are set and the scroll reset before the task and pending item are released.
        Audio131259.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio131259.clearTrackInfoTask(audio);
        Audio131259.clearPendingItem(audio);
        audio.showDialog(Audio131259.DIALOG_TRACK_INFO);
    }
}
