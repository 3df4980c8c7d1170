/*
 * Binds the playback service to the screen and reconciles the two playlists. On connect it stores
 * the service and refreshes the playback UI, and a paused service starts the time blink. If the
 * service has no playlist, it is given the screen's; if the lists differ, the screen adopts the
 * service's and passes it to the adapter. A pending auto-play then starts the first track.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryAudioServiceConnection implements ServiceConnection {

    final Audio131259 audio;

    SecondaryAudioServiceConnection(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        audio.updatePlaybackUi();

        // A paused service makes the current time blink when this screen connects.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio131259.startTimeBlink(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {

            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service playlist counts as none, so the screen's list wins.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.update();
            } else if (audio.playlist.differsFrom(serviceList)) {
                // When both lists exist and differ, the service's list replaces the screen's.
                audio.playlist = serviceList;
                audio.audioService.update();

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }

            // Pending auto-play runs only when a playlist exists. The pending request below is
            // always cleared.
            if (audio.pendingAutoPlay) {
                Audio131259.playFirstTrack(audio);
                Audio131259.clearAutoPlay(audio);
            }
        }

        Audio131259.clearPendingRequest(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its reference.
        audio.serviceBound = false;
    }
}
