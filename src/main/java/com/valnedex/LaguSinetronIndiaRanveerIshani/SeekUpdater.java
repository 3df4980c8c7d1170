package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Refreshes Audio131541's seek bar and time label from the service position. Each run reposts
 * audio.seekUpdater one second later while the service is playing, so the loop ends when playback
 * stops and must be posted again to resume. With no service or no seek bar a run does nothing.
 */
final class SeekUpdater implements Runnable {

    final Audio131541 audio;

    SeekUpdater(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {

        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int position = audio.audioService.getCurrentPosition();
            // A position of -1 still goes to the seek bar but is shown as 0:00.
            audio.seekBar.setProgress(position);
            audio.setCurrentTimeText(position != -1 ? TimeFormat.format(position) : "0:00");

            // Posted again only while playing, so the loop ends when playback stops.
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekUpdater, 1000);
            }
        }
    }
}
