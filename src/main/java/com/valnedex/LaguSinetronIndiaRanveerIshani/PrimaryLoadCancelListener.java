package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.DialogInterface;

final class PrimaryLoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio131541 audio;

    PrimaryLoadCancelListener(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Does nothing without a trackInfoTask. Otherwise the task is cancelled, and the task, the
        // pending item and dialog 3 are released.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(Audio131541.DIALOG_GET_TRACK_INFO);
        }
    }
}
