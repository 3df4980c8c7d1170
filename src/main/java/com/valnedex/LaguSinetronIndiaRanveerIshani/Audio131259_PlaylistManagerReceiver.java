/*
 * Reacts to the playlist manager's broadcasts for an Audio131259 screen. A loaded or expanded
 * playlist is fetched from Audio131259_PlaylistManager's static getCurrentPlaylist and given the
 * screen's stored repeat and order modes. It is then pushed to the list and indicators, and handed
 * to the audio service when the service was following the old list. A load failure calls
 * expandPlaylist, whose result arrives later as PLAYLIST_EXPANDED, and only an ERROR_EXPANDING
 * error hides the progress indicator.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results: loaded or expanded playlists replace the activity's, and a
 * failed load starts an expansion.
 */
public class Audio131259_PlaylistManagerReceiver  extends BroadcastReceiver {
    /**
     * Set once in the constructor; the branches replace this activity's playlist field directly.
     */
    final Audio131259 activity;
    public Audio131259_PlaylistManagerReceiver(Audio131259 audio131259) {
        activity = audio131259;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays false on paths that skip the service check, so the service is not told to update
        // there.
        boolean updatePlayer = false;
        String action = intent.getAction();
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // Decided before the playlist is replaced. The service follows the new list only if it
            // had none, or held the same playlist as the old one.
            if ((activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist()
                    .isSamePlaylist(activity.playlist))) {
                updatePlayer = true;
            }

            // The stored modes are reapplied so the loaded playlist follows the user's choices.
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            // The playlist comes through the manager's static state, not the intent, so this reads
            // whatever the manager last stored.
            Playlist loadedPlaylist = Audio131259_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the old playlist, list and service untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);

                // The list and indicators are refreshed from the new playlist before it is saved
                // or handed to the service.
                Audio131259.syncServicePlaylist(activity, activity.playlist);
                Audio131259.refreshList(activity, activity.getListView());
                Audio131259.updateIndicators(activity);

                // The loaded playlist is saved back through the manager.
                activity.savePlaylist();

                if (updatePlayer) {
                    // audioService is non-null here because updatePlayer required it; setPlaylist
                    // comes before update so that update sees the new list.
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.update();
                }

                activity.updatePlaybackUi();

                // audioService is checked again because this block runs even when updatePlayer is
                // false.
                if ((activity.audioService != null)
                        && activity.isPlayingThisPlaylist()) {
                    PlaybackState state = activity.audioService
                            .getState();
                    // Resumes the time blink when the restored playback is paused.
                    if (state == PlaybackState.Paused) {
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expanding from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same test as for a loaded playlist, taken before the swap so it compares against the
            // old list. Example: a service holding no playlist makes the test true, so it receives
            // the expanded list.
            if ((activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist()
                    .isSamePlaylist(activity.playlist))) {
                updatePlayer = true;
            }

            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Audio131259_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;

                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);

                Audio131259.syncServicePlaylist(activity, activity.playlist);
                Audio131259.refreshList(activity, activity.getListView());
                Audio131259.updateIndicators(activity);

                // Unlike the loaded case, an expanded playlist is not saved, and the playback UI
                // and blink are not refreshed.
                if (updatePlayer) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        } else if (!"com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // Only ERROR_EXPANDING needs a response. Missing or unknown statuses are ignored, and
            // so is PLAYLIST_SAVED.
            String statusName = intent.getStringExtra(
                    "com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    return;
                }

                // Every other status leaves the screen as it is, including any visible progress
                // indicator.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
