package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Fills the fields from trackData before building the content. It shows dialog 2, and only then
 * reports the key through onTrackChanged.
 */
final class SecondaryStartPlaybackRunnable implements Runnable {

    final Audio131259 audio;

    final AudioItem item;

    final StreamMetadata trackData;

    SecondaryStartPlaybackRunnable(Audio131259 audio, AudioItem item, StreamMetadata trackData) {
        this.audio = audio;
        this.item = item;
        this.trackData = trackData;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, trackData);
        audio.buildTrackInfoContent();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.onTrackChanged(item.getKey());
    }
}
