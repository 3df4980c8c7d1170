/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

final class SecondaryDialogDismissListener implements DialogInterface.OnClickListener {

    final Audio131259 audio;

    SecondaryDialogDismissListener(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
