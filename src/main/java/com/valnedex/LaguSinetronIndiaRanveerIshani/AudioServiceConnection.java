/*
 * Binds the Audio131541 screen to the running AudioService: on connect it stores the service in
 * the screen, refreshes the seek bar and time display, then settles whose playlist wins. An empty
 * service takes the screen's playlist; a service holding a different copy pushes its own into the
 * screen and its adapter. A pending autoplay runs only after that, so it plays from the settled
 * playlist.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio131541 audio;

    AudioServiceConnection(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // The cast holds because AudioService.onBind returns a ServiceBinder wrapping itself.
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        audio.updateSeekBar();

        // A paused service makes the current time blink when this screen connects.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlinking();
        }

        if (audio.playlist != null && audio.audioService != null) {

            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service takes this screen's playlist. Another copy of this playlist
            // replaces this screen's playlist and adapter instead.
            if (serviceList == null || serviceList.size() == 0) {
                // update then copies the service's state into the playlist just handed over.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.update();
            } else if (audio.playlist.differsFrom(serviceList)) {
                // The screen adopts the service's copy, so its list shows the track the service is
                // actually on.
                audio.playlist = serviceList;
                audio.audioService.update();

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }

            if (audio.pendingAutoPlay) {
                audio.playTrackAt(0);
                // Cleared after playing so a later reconnect does not start track 0 again.
                audio.pendingAutoPlay = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService field keeps its last value.
        audio.serviceBound = false;
    }
}
