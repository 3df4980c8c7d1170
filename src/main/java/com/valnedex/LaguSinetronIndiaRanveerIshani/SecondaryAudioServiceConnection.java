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
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        audio.updatePlaybackUi();

        // A paused service still gets the app notification when this screen connects.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.showAppNotification();
        }

        if (audio.playlist != null && audio.audioService != null) {

            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service takes this screen's playlist. A differing one replaces this
            // screen's playlist and adapter instead.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setIndex(Audio131259.getTag());
            } else if (audio.playlist.differsFrom(serviceList)) {
                audio.playlist = serviceList;
                // Both branches reload before setIndex.
                audio.audioService.reload();
                audio.audioService.setIndex(Audio131259.getTag());

                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(serviceList);
                }
            }

            // Pending auto-play runs only when a playlist exists. attemptAutoStart below always
            // runs.
            if (audio.pendingAutoPlay) {
                audio.triggerPlaybackActivation();
                audio.savePlaybackClue();
            }
        }

        audio.attemptAutoStart();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
