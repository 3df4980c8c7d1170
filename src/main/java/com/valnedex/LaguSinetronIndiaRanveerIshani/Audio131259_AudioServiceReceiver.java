/*
 * Turns audio service broadcasts into UI changes on an Audio131259 screen by reading and writing
 * the activity's package fields (seekBar, currentTimeView, timeBlinker, statusText, audioService)
 * directly. Each action name selects one branch. State changes drive the play/pause buttons, the
 * time blink and the progress reset. Position updates move the seek bar and the time text, and
 * text and error broadcasts replace the title. Every view access is guarded by a null check, so
 * broadcasts that arrive before the views exist, or after they are cleared, are partly skipped
 * rather than failing.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

/**
 * Applies AudioService broadcasts to the activity. Every broadcast is ignored unless the service
 * is playing this activity's playlist.
 */
public class Audio131259_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch reads and changes this activity's fields directly.
     */
    final Audio131259 activity;
    public Audio131259_AudioServiceReceiver(Audio131259 audio131259) {
        activity = audio131259;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingThisPlaylist()) {
            if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.STATE");
                // PLAYER_TYPE is read but its value is discarded, so it never affects the branch
                // taken.
                intent.getIntExtra(
                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE",
                        0);

                // A missing or unknown state returns before the list redraw.
                if (state == null) {
                    return;
                }
                PlaybackState enumState;
                try {
                    // valueOf needs the exact constant name: "Playing" matches, while "PLAYING"
                    // throws IllegalArgumentException and the method returns without redrawing the
                    // list.
                    enumState = PlaybackState
                            .valueOf(state);
                } catch (IllegalArgumentException e) {
                    return;
                }
                // playing starts true and only the Paused case sets it false; Stopped passes false
                // directly instead.
                boolean playing = true;
                switch (enumState) {
                    // Playing refreshes the controls, shows pause and stops the paused blink of
                    // the time.
                    case Playing:
                        activity.updatePlaybackUi();
                        Audio131259.setPlayPauseButtons(activity, playing);

                        // Visibility is reset only when a blinker exists; with no blinker the
                        // view's visibility is left unchanged.
                        if (activity.currentTimeView != null) {
                            if (activity.timeBlinker != null) {
                                activity.timeBlinker.stopBlinking();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Stopped resets progress to 0:00, shows play and blanks the title, unless the
                    // title already reads no_track.
                    case Stopped:
                        /*
                         * Ensure that any playback controls are cleared for
                         * the next playback.
                         */
                        if (activity.seekBar == null) {
                            // The seek bar is looked up again if it was cleared, so a Stopped
                            // broadcast can still reset progress. If the layout has no
                            // R.id.seekbar, it stays null and the reset below is skipped.
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // The text is reset to match the zero progress above, so bar and label
                        // agree.
                        activity.setCurrentTime("0:00");
                        Audio131259.setPlayPauseButtons(activity, false);

                        if (activity.currentTimeView != null) {
                            if (activity.timeBlinker != null) {
                                activity.timeBlinker.stopBlinking();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.statusText != null) {
                            String noTrack = activity.getString(R.string.no_track);
                            if (!activity.statusText.equals(noTrack)) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    // Paused blinks the current time until playback resumes.
                    case Paused:
                        playing = false;
                        Audio131259.setPlayPauseButtons(activity, playing);
                        // Without a blinker, the pause shows only through the buttons.
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.startBlinking();
                        }
                        break;
                    // Preparing shows the new title and resets progress before any position
                    // updates arrive.
                    case Preparing:
                        // The title comes from the service at this moment, not from an intent
                        // extra; with no service the previous title stays.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService
                                    .getNowPlayingText());
                        }

                        Audio131259.setPlayPauseButtons(activity, playing);

                        if (activity.currentTimeView != null) {
                            if (activity.timeBlinker != null) {
                                activity.timeBlinker.stopBlinking();
                                activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                            }
                        }

                        // Unlike Stopped, Preparing does not look up a missing seek bar, so a null
                        // seekBar skips the reset while the text still becomes 0:00.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Any other state changes nothing here but still reaches the list redraw
                    // below.
                    default:
                        break;
                }
                // The list is redrawn after each state change so the rows reflect the new playback
                // state.
                ListAdapter listAdapter = activity.getListAdapter();
                // The list adapter must be a BaseAdapter for the cast below to succeed.
                if (listAdapter != null) {
                    ((BaseAdapter) listAdapter).notifyDataSetChanged();
                }
            } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.POSITION_CHANGED".equals(action)) {
                // Ignored after onStop has cleared seekBar. SEEK_POSITION defaults to 0.
                if (activity.seekBar != null) {
                    int currentTime = intent.getIntExtra(
                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.SEEK_POSITION", 0);
                    // One integer feeds both the bar and formatTime, so the bar's scale and the
                    // time text use the same unit.
                    activity.seekBar.setProgress(currentTime);
                    activity.setCurrentTime(Audio131259
                            .formatTime(currentTime));
                }
            } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.NOW_PLAYING_TEXT");

                // Empty text shows no_track. While stopped, other text is blanked unless the title
                // already shows no_track.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped) {
                        if (activity.statusText != null) {
                            String noTrack = activity.getString(R.string.no_track);
                            if (!activity.statusText.equals(noTrack)) {
                                text = "";
                            }
                        }
                    }
                }

                activity.setTrackTitle(text);
            } else if (!"com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.TRACK_CHANGED".equals(action)
                    && "com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED and unknown actions fall through
                // with no effect.
                String errorMessage = intent.getStringExtra(
                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
