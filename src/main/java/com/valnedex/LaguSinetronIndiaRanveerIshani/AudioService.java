/*
 * Runs one MediaPlayer per track behind a small state machine over PlaybackState. startItem builds
 * a fresh player, sets Preparing and calls prepareAsync; onPrepared moves to Playing, or to Paused
 * after an early pause; onCompletion starts the playlist's next track or stops; every failure goes
 * through fail, which stops and then reports. Every state change passes through setState, which
 * copies it into the current playlist before broadcasting, so screens can read it from either.
 * Outside startItem the player is null exactly when the state is Stopped, which the isPrepared
 * guards rely on.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over: assets from the playlist folder, remote
 * files and live streams by URL. Screens bind it for queries and send it the play, pause, stop,
 * previous and next actions with startService. Every change is broadcast: STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR. When a track ends the
 * playlist moves on by its repeat mode and play order, and playback stops at the end.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * All action, extra and broadcast names share this prefix; screens fetch the actions through
     * the getters so their intents match.
     */
    private static final String PREFIX = "com.valnedex.LaguSinetronIndiaRanveerIshani";
    private static final String ACTION_PLAY = PREFIX + ".audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + ".audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + ".audio.action.STOP";
    private static final String ACTION_PREVIOUS = PREFIX + ".audio.action.PREVIOUS";
    private static final String ACTION_NEXT = PREFIX + ".audio.action.NEXT";

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * The playlist currentItem was started from; a paused track resumes only for that playlist.
     */
    private Playlist currentItemPlaylist;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Set when audio focus was lost for a moment, so playback resumes when it comes back. The
     * screens clear it before acting on a track themselves.
     */
    private boolean autoResume;
    /**
     * Set by a pause asked for while Preparing: the track is left paused once it is prepared.
     */
    private boolean pauseWhenPrepared;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this instance; the connection casts getService()
        // back to AudioService and calls it directly.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as carrying no action, so nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // -1 when TRACK_INDEX is absent, which play reads as "use the current track".
            play(intent.getIntExtra(PREFIX + ".extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // A new track starts only when the playlist actually moved; otherwise current playback
            // is left alone.
            if (playlist != null && playlist.movePrevious()) {
                startItem(playlist.getCurrentItem());
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.moveNext(NextTrigger.MANUAL)) {
                startItem(playlist.getCurrentItem());
            }
        }
        // If the process is killed the system does not recreate the service just to continue.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * A playlist that is replaced by a different one goes back to Stopped.
     */
    public void setPlaylist(Playlist playlist) {
        // The outgoing playlist is marked Stopped so its screen no longer shows it playing;
        // handing over the same playlist keeps its state.
        if (this.playlist != null && !this.playlist.isSamePlaylist(playlist)) {
            this.playlist.setPlaybackState(PlaybackState.Stopped);
        }
        this.playlist = playlist;
    }

    /**
     * Marks the playlist just handed over with this service's state and tells the screens.
     */
    public void update() {
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        broadcastState();
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * A track is loaded: playing or paused.
     */
    public boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    public boolean isIdle() {
        return state == PlaybackState.Stopped;
    }

    public boolean isActive() {
        return !isIdle();
    }

    /**
     * True only while Playing a remote or live track; a paused stream does not count.
     */
    public boolean isStreaming() {
        return isPlaying() && currentItem != null && !currentItem.isAsset();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * Milliseconds, or -1 when no track is prepared.
     */
    public int getDuration() {
        // While Preparing this is also -1, because isPrepared covers only Playing and Paused.
        return isPrepared() ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            // Position is broadcast after the seek so every screen's seek bar follows; nothing
            // happens when no track is prepared.
            player.seekTo(position);
            Intent intent = broadcastIntent(".broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + ".extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist these report the defaults OFF and SEQUENTIAL, and setRepeatMode does
        // nothing.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Plays track index of the playlist, or its current track when index is not valid (the first
     * one when none is current). The paused current track of this same playlist resumes instead
     * of restarting.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentIndex() == -1) {
            playlist.moveNext(NextTrigger.MANUAL);
        }
        AudioItem item = playlist.getCurrentItem();
        // All three must hold to resume: pausing track 2 of list A and then sending PLAY for index
        // 2 of A continues where it stopped, while the same index of list B restarts through
        // startItem.
        if (state == PlaybackState.Paused && item != null && item.isSameAs(currentItem)
                && playlist.isSamePlaylist(currentItemPlaylist)) {
            // start continues from the paused position; state goes straight to Playing because the
            // player is already prepared.
            player.start();
            setState(PlaybackState.Playing);
        } else if (item != null) {
            startItem(item);
        }
    }

    private void pause() {
        // From Stopped or Paused a pause does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            // An unprepared MediaPlayer cannot be paused, so the request is remembered and
            // onPrepared honours it.
            pauseWhenPrepared = true;
        }
    }

    private void stop() {
        // The player is released before currentItem is cleared, so the now-playing broadcast sends
        // "" and is followed by the Stopped state.
        releasePlayer();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        currentItem = null;
        broadcastNowPlaying();
        setState(PlaybackState.Stopped);
    }

    private void startItem(AudioItem item) {
        // Releasing first keeps a single player alive; the old player's listeners can no longer
        // fire for this service.
        releasePlayer();
        currentItem = item;
        // Recorded for play's resume check, which compares this playlist with the one being
        // played.
        currentItemPlaylist = playlist;
        // Cleared so a pause aimed at the previous track's preparation does not carry over.
        pauseWhenPrepared = false;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = item.getUri();
                // With playlist name "songs" and URI "a.mp3" the asset path is "songs/a.mp3"; a
                // null or empty name leaves "a.mp3".
                String folder = playlist.getName();
                if (folder != null && folder.length() > 0) {
                    path = folder + "/" + path;
                }
                // openFd throws for a compressed asset; that IOException ends in fail.
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // These broadcasts and the Preparing state are reached only when the data source was
            // set; a failure skips them.
            sendBroadcast(broadcastIntent(".broadcast.TRACK_CHANGED"));
            broadcastNowPlaying();
            setState(PlaybackState.Preparing);
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Paused without starting and without asking for audio focus; a later PLAY for the same
        // track resumes through play.
        if (pauseWhenPrepared) {
            setState(PlaybackState.Paused);
            return;
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only an AUTOMATIC playlist advances, and TRACK_END lets the playlist apply its repeat
        // mode and order; any other case, including the end of the list, stops.
        if (playlist != null && playlist.getMode() == PlaylistMode.AUTOMATIC
                && playlist.moveNext(NextTrigger.TRACK_END)) {
            startItem(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion
        // afterwards.
        fail("MediaPlayer error " + what + " (" + extra + ")");
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // For example, a call arrives: LOSS_TRANSIENT pauses and sets autoResume; when it ends,
        // GAIN resumes only if the track is still paused and no screen cleared the flag meanwhile.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (isPlaying()) {
                pause();
                autoResume = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A permanent loss clears autoResume so a later gain does not restart playback.
            autoResume = false;
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && autoResume && isPaused()) {
            autoResume = false;
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    private void fail(String message) {
        // Stopping first means receivers see the Stopped state before the error message.
        stop();
        Intent intent = broadcastIntent(".broadcast.ERROR");
        intent.putExtra(PREFIX + ".extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The single place state changes, so the service, its playlist and the screens never disagree.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        broadcastState();
    }

    private void broadcastState() {
        Intent intent = broadcastIntent(".broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + ".extra.STATE", state.name());
        // The player type travels as an ordinal, so receivers depend on the enum's constant order.
        intent.putExtra(PREFIX + ".extra.PLAYER_TYPE", PodcastPreferences.getPlayerType(this).ordinal());
        sendBroadcast(intent);
    }

    private void broadcastNowPlaying() {
        Intent intent = broadcastIntent(".broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(PREFIX + ".extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
    }

    private Intent broadcastIntent(String action) {
        // For example ".broadcast.ERROR" becomes the prefix followed by ".broadcast.ERROR".
        Intent intent = new Intent(PREFIX + action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
