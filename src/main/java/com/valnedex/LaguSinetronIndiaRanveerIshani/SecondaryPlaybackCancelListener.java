package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as a button press.
 */
final class SecondaryPlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio131259 audio;

    SecondaryPlaybackCancelListener(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
