package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Forwards load results for this one item to Audio131259. Only error codes -3 and -1 have any
 * effect.
 */
final class SecondaryTrackLoadListener implements LiveInfoListener {

    final Audio131259 audio;

    final AudioItem item;

    SecondaryTrackLoadListener(Audio131259 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final StreamMetadata trackData) {
        Audio131259.postTrackInfo(audio, item, trackData);
    }

    @Override
    public void onTrackError(final String streamUri, final int error) {

        switch (error) {
            case -3:
                // fall-through
            case -1:

                // Codes -3 and -1 both store the failing stream URI in lastBad7Html. Every other
                // code is dropped.
                audio.lastBad7Html = streamUri;
                break;
        }
    }
}
