/*
 * Applies playlist manager results to an Audio131541 screen. Loaded and expanded playlists come
 * from Audio131541_PlaylistManager's static getCurrentPlaylist, not the intent, and take the
 * screen's stored repeat and shuffle modes. They then refresh the list and indicators and are
 * passed to the audio service when it was following the old list. PLAYLIST_NOT_LOADED starts an
 * expansion whose result returns as PLAYLIST_EXPANDED, and ERROR with ERROR_EXPANDING stops the
 * refreshing spinner.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for load, save, expand and error results from the playlist manager.
 * PLAYLIST_SAVED is received but has no branch.
 */
public class Audio131541_PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; the branches assign its playlist field directly.
	 */
	final Audio131541 activity;
	
	public Audio131541_PlaylistManagerReceiver(Audio131541 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Respond to broadcasts from PlaylistManager
		String action = intent.getAction();
		// Each action is compared by calling equals on the literal, so a null action matches no
		// branch.
		if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Whether the service has no playlist or already uses this one
			boolean updatePlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// updatePlayer was worked out above against the old playlist, before the swap below.
			Playlist loadedPlaylist;
			// The stored modes override whatever the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			loadedPlaylist = Audio131541_PlaylistManager.getCurrentPlaylist();
			
			// A null result leaves the old playlist, list and service as they were.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				// The indicators read the modes from the activity again, not from the playlist.
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// A loaded playlist is saved right away. An expanded one is not saved here,
				// because the expand request already asked for saving.
				activity.savePlaylist();
				if (updatePlayer) {
					// audioService is non-null here because updatePlayer required it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
				activity.updateSeekBar();
				// This block runs whether or not updatePlayer was set, so audioService is checked
				// again.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					// Only Paused restarts the blink; other states leave it as it is.
					if (state == PlaybackState.Paused) {
						activity.startTimeBlinking();
					}
				}
			}
		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by expanding.
			activity.expandPlaylist();
		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Whether the service has no playlist or already uses this one
			boolean updatePlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// As for a loaded playlist, updatePlayer refers to the playlist held before the swap.
			Playlist expandedPlaylist;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			expandedPlaylist = Audio131541_PlaylistManager.getCurrentPlaylist();
			
			// A null expansion result changes nothing except the spinner, which is hidden below.
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The expanded branch ends with the service update: no save, seek bar refresh or
				// blink check follows, unlike a load.
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
			}

			// Runs even when the manager returns no playlist, so the spinner never stays.
			activity.hideRefreshing();
		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect: it
				// hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				// There is no default: other statuses do nothing and the spinner keeps running.
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				}
			}
		}
	}
}
