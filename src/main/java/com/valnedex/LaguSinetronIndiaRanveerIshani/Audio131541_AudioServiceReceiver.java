/*
 * Maps audio service broadcasts onto an Audio131541 screen. It calls the activity's helpers
 * (updatePlayPauseButtons, startTimeBlinking, stopTimeBlinking, updateSeekBar, resetSeekBar) and
 * also reads seekBar, statusText and audioService directly. State changes update the buttons,
 * blink and progress, then redraw the list. Position updates move the bar and the time text, and
 * text and error broadcasts replace the title.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart for the audio service's state, now-playing text, position, track and error
 * broadcasts. The track change broadcast has no branch below.
 */
public class Audio131541_AudioServiceReceiver extends BroadcastReceiver {
	final Audio131541 activity;
	
	public Audio131541_AudioServiceReceiver(Audio131541 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	// Respond to broadcasts from the audio service
    	String action = intent.getAction();
 
    	// Every broadcast is ignored unless the service plays this activity's playlist.
    	if (activity.isPlayingCurrentPlaylist()) {
    		if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.STATE_CHANGED".equals(action)) {
    			// Get the extra data included in the Intent
    			String stateName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.STATE");
    			// The player type is read and discarded.
    			intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE", 0);
    			// valueOf throws for a missing or unknown state name.
    			PlaybackState state = PlaybackState.valueOf(stateName);
    			// There is no default: a state outside these four skips the switch and still
    			// reaches the list redraw.
    			switch (state) {
    			// Preparing takes the title from the service rather than the intent, then zeroes
    			// the bar and shows 0:00 before any position arrives.
    			case Preparing:
                	if (activity.audioService != null) {
                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                	}
                	activity.updatePlayPauseButtons(true);
                	activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                    	activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                    
    			case Playing:
    				// Playing refreshes the bar through updateSeekBar and does not touch the
    				// title.
    				activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                    
    			case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
                    
    			case Stopped:
                	// Stopped resets the bar through resetSeekBar, whereas Preparing zeroes it
                	// inline and only when seekBar is non-null.
                	activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Clears the title on stop unless it already shows the no_track placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    	activity.setTrackTitle("");
                    }
                    break;
    			}
    			// The adapter is cast to BaseAdapter before the null check, so the adapter in use
    			// must be a BaseAdapter or null.
    			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
    		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.POSITION_CHANGED".equals(action)) {
    			// Update the seek bar and the time text view
    			if (activity.seekBar != null) {
    				// A missing position reads as 0.
    				int position = intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.SEEK_POSITION", 0);
					// Bar and text both come from the same position value, which keeps them in
					// step.
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormat.format(position));
				}
    		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			String nowPlayingText = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.NOW_PLAYING_TEXT");
    			// Empty text shows the placeholder. While stopped, nonempty text blanks the title
    			// unless the placeholder is already showing.
    			if (nowPlayingText == null || nowPlayingText.length() == 0) {
    				nowPlayingText = activity.getString(R.string.no_track);
    			} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    				// Example: while Stopped with the title showing a song name, new text "X"
    				// becomes "" and the title goes blank; if the title shows no_track, "X" is
    				// displayed.
    				nowPlayingText = "";
    			}
    			activity.setTrackTitle(nowPlayingText);
    		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.ERROR".equals(action)) {
    			String msg = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE");
    			// A null message leaves the current title.
    			if (msg != null) {
    				activity.setTrackTitle(msg);
    			}
    		}
    	}
    }
 
}
