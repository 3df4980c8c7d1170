/*
 * Clears the screen's showingTrackInfo flag when any button of the attached dialog is clicked.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

final class PrimaryDialogDismissListener implements DialogInterface.OnClickListener {

    final Audio131541 audio;

    PrimaryDialogDismissListener(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
