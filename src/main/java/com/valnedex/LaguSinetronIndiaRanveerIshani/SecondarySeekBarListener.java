/*
 * Handles seek bar drags. It seeks the service only when this screen's playlist is the one
 * playing, but updates the time label either way. Changes made in code and touch start or stop are
 * ignored.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.widget.SeekBar;

final class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio131259 audio;

    SecondarySeekBarListener(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps setProgress calls made by the progress updater from seeking the
        // service back to where it already is.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTime(Audio131259.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }
}
