package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as a button press.
 */
final class PrimaryPlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio131541 audio;

    PrimaryPlaybackCancelListener(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
