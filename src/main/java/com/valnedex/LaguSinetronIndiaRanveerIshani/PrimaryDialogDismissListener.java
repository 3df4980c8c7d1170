package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

/**
 * Every button clears showingTrackInfo, whatever its which value.
 */
final class PrimaryDialogDismissListener implements DialogInterface.OnClickListener {

    final Audio117889 audio;

    PrimaryDialogDismissListener(Audio117889 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
