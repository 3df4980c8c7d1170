package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Fills the track info fields once lookup finishes, then opens dialog 2.
 */
final class PrimaryTrackInfoCallback implements TrackInfoListener {

    final Audio131541 audio;

    final AudioItem item;

    PrimaryTrackInfoCallback(Audio131541 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfoReceived(TrackInfo trackInfo) {
        // Dialog 3 is cleared first, so it does not outlast the result.
        audio.removeDialog(Audio131541.DIALOG_GET_TRACK_INFO);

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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(Audio131541.DIALOG_TRACK_INFO);
    }
}
