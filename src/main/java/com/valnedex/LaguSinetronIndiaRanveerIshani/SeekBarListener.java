package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.widget.SeekBar;

/**
 * Turns user drags on Audio131541's seek bar into seeks on the bound AudioService, but only when
 * that service plays this screen's playlist. The progress value is used as milliseconds for both
 * the seek and the time label. Programmatic progress changes and touch start or stop do nothing.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio131541 audio;

    SeekBarListener(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, and only with a bound service; the time label follows the drag
        // even when the service plays another playlist.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormat.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
