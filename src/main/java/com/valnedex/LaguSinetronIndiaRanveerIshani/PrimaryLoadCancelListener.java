package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

final class PrimaryLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio117889 audio;

    PrimaryLoadCancelListener(Audio117889 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing without a trackInfoTask. Otherwise the task is cancelled, and locks,
        // timeout and dialog 3 are released.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.releaseLocks();
            audio.cancelTimeout();
            audio.removeDialog(3);
        }
    }
}
