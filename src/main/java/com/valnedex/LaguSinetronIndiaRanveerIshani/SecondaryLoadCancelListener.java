package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

final class SecondaryLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio131259 audio;

    SecondaryLoadCancelListener(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing without a trackInfoTask. Otherwise the task is cancelled, and the task, the
        // pending item and dialog 3 are released.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio131259.clearTrackInfoTask(audio);
            Audio131259.clearPendingItem(audio);
            audio.removeDialog(Audio131259.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
