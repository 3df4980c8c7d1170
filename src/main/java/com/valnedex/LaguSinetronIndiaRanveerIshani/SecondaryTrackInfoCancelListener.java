/*
 * A dialog cancel listener for Audio131259. A Back press or a touch outside the track info dialog
 * marks it as no longer showing.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as a button press.
 */
final class SecondaryTrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio131259 audio;

    SecondaryTrackInfoCancelListener(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
