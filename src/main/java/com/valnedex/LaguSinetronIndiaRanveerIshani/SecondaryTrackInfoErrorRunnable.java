package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast. The task and the pending item are left untouched.
 */
final class SecondaryTrackInfoErrorRunnable implements Runnable {

    final Audio131259 audio;

    SecondaryTrackInfoErrorRunnable(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio131259.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
