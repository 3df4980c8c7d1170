package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as a button press.
 */
final class PrimaryPlaybackCancelListener implements DialogInterface.OnCancelListener {

    final Audio117889 audio;

    PrimaryPlaybackCancelListener(Audio117889 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
