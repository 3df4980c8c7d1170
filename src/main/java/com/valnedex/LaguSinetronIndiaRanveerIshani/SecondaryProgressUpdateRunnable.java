/*
 * Refreshes the seek bar and the current-time label from the playback position. While the service
 * is playing, it reposts the screen's progressUpdater after 1000 ms, so updates repeat only during
 * playback.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

final class SecondaryProgressUpdateRunnable implements Runnable {

    final Audio131259 audio;

    SecondaryProgressUpdateRunnable(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {

        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int position = audio.audioService.getCurrentPosition();
            // A position of -1 still goes to setProgress, where SeekBar clamps it to its minimum,
            // and the label shows "0:00".
            if (position != -1) {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime(Audio131259.formatTime(position));
            } else {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying()) {
                // Reposts progressUpdater, not necessarily this instance. Once playback stops, the
                // updates stop too.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000);
            }
        }
    }
}
