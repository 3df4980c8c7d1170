package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Forwards load results for this one item to Audio131541. Only error codes -3 and -1 have any
 * effect.
 */
final class PrimaryTrackLoadListener implements LiveInfoListener {

    final Audio131541 audio;

    final AudioItem item;

    PrimaryTrackLoadListener(Audio131541 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final StreamMetadata trackData) {
        audio.showTrackInfo(item, trackData);
    }

    @Override
    public void onTrackError(final String streamUri, final int error) {

        switch (error) {
            case -3:
                // fall-through
            case -1:

                // Codes -3 and -1 both store the failing stream URI in lastBadHtml. Every other
                // code is dropped.
                audio.lastBadHtml = streamUri;
                break;
        }
    }
}
