/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result as a broadcast. A LOAD intent reads a saved playlist file and, if it is
 * fresh enough, publishes it through the static currentPlaylist. EXPAND merges that playlist's
 * tracks with four string-array resources into a new playlist, and SAVE writes currentPlaylist to
 * a file. Progress and outcome are recorded as a PlaylistStatus, both in the status field and in
 * private SharedPreferences, so the static is* helpers can query it from any context. CANCEL is
 * acted on in onStartCommand on the main thread, and EXPAND and SAVE need a playlist already set
 * by LOAD or setCurrentPlaylist.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audio131265_PlaylistManager extends IntentService {


    /**
     * The file task of the current load or save; volatile because onStartCommand and onDestroy
     * read it on the main thread while the worker replaces it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * The builder of the current or last expansion, kept in a field so that a cancel arriving on
     * the main thread can reach it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and checked by the worker between steps; nothing shown here clears
     * it, so it stays true for this service instance.
     */
    private volatile boolean cancelled;


    /**
     * Latest status in memory; broadcasts copy its name, and setStatus mirrors it to preferences
     * under the key STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Static, so it outlives a single service instance and is shared with any caller of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    static private Playlist currentPlaylist;


    /**
     * Loads serialized Playlist from filename and returns it.
     * PlaylistStatus returned in broadcast message can be used to determine whether
     * file was not found, could not be loaded, was loaded but stale,
     * or was loaded and can be used.
     */
    private Playlist loadPlaylist(String filename, long max_playlist_age_millisecs) {

        Playlist retVal = null;
        // The new file task is stored in the field before the read starts, so a CANCEL handled on
        // the main thread during the read marks this same object.
        playlistFile = new PlaylistFile();
        PlaylistFile result = playlistFile;

        if (result != null) {
            try {
                // The clock is sampled before reading, so the time spent reading does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                result.readFromFile(this, filename);
                // A failed read sets ERROR_LOADING; a cancelled one leaves the status to the
                // caller's cancel check.
                if (result.isCancelled() || result.hasFailed()) {
                    // loading was cancelled or failed
                    if (result.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                else {
                    long ageMillisecs = now - result.savedAtMillis;
                    // A limit of zero or less turns the age check off. Otherwise a negative age
                    // (saved in the future) or one above the limit is STALE and returns null. For
                    // example, with the default limit of 86,400,000 ms, a file saved 90,000,000 ms
                    // ago is stale.
                    if ((max_playlist_age_millisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > max_playlist_age_millisecs))) {
                        // playlist file loaded but is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // playlist file loaded and is fresh
                        retVal = result.toPlaylist(this);
                        // This fresh branch is the only one that converts the file into a
                        // Playlist; every other path returns null with the reason left in status.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
            // playlist file not found so return null
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                // playlist file or associated audio files could not be loaded so return null
                e.printStackTrace();
                // A FileNotFoundException is caught separately above as NOT_FOUND; any other
                // IOException ends here as ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return retVal;
    }

    /**
     * Reads the persisted status without a service instance. It returns UNKNOWN when the
     * preference was never written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = null;
        if ((prefs = context.getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager", Context.MODE_PRIVATE)) != null) {
            if (prefs.contains("STATUS")) {
                String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // Enum valueOf throws IllegalArgumentException if the stored text names no
                // PlaylistStatus constant.
                retVal = PlaylistStatus.valueOf(status);
            }
        }
        return retVal;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE works on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio131265_PlaylistManager() {
        super("Audio131265_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels work still pending or running when the service is torn down, for example after
     * stopSelf in onStartCommand.
     */
    @Override
    public void onDestroy() {
        // Make sure cancellations for serialization/deserialization operations clean up
        // open files and streams properly.
        if (status != PlaylistStatus.SAVING) {
            // While status is SAVING, a write in progress is not marked cancelled; the builder
            // below is cancelled whatever the status.
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread, so a LOAD, EXPAND and SAVE sent in
     * that order run in that order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                // The age limit extra falls back to DateUtils.DAY_IN_MILLIS, 86,400,000 ms.
                final String filename = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long max_playlist_age_millisecs = intent.getLongExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty filename is rejected as ERROR_LOADING before any file task is
                // created.
                if (filename != null && !"".equals(filename)) {

                    playlist = loadPlaylist(filename, max_playlist_age_millisecs);

                    // Cancellation is checked before the result, so a playlist that did load is
                    // discarded and reported as CANCELLED_LOADING if a cancel came in meanwhile.
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // Loading has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new playlist; status stays FRESH
                            // from loadPlaylist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        // Sent for NOT_FOUND, STALE and ERROR_LOADING alike; receivers tell them
                        // apart by the STATUS extra.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set by loadPlaylist: NOT_FOUND, STALE or ERROR_LOADING,
                        // also when the read failed without an exception.
                        notLoadedIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
                else {
                    // filename is null or empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion starts from the playlist in currentPlaylist at this moment; with none
                // set, the else branch reports ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist loadedPlaylist = currentPlaylist;
                String playlistId = null;
                if (loadedPlaylist != null) {
                    playlistId = loadedPlaylist.getId();
                    // Missing resource-id extras default to 0, which is not a valid resource id,
                    // so callers must pass all four arrays or getStringArray throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, so the save flag can still be read;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel received before expansion skips building entirely; the later
                    // !cancelled test keeps this from also being reported as ERROR_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        // leave playlist null so that the expanded broadcast is not sent
                        playlist = null;
                    }
                    else if (loadedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before building so that
                            // onStartCommand or onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder is seeded with the loaded playlist's tracks before the
                                // resource arrays go to addTracks.
                                playlist = expander.addTracks(loadedPlaylist.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // A cancel that reached the builder during build wins over any playlist it
                    // returned.
                    if ((expander != null) && expander.isCancelled()) {
                        // Expansion has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // Order matters: EXPANDED is set, currentPlaylist is replaced and the
                        // broadcast is sent before saving, so the save works on the expanded
                        // playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving moves status on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding == true) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else if (!cancelled) {
                        // error expanding
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when building produced no playlist and no cancel was recorded.
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // no current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist was loaded or set, so the error broadcast carries neither
                    // filename nor playlist id.
                    broadcastError(null, null);
                }
            }
            else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is recorded before the playlist and filename are checked; savePlaylist
                // records it again and reports ERROR_SAVING if either is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED, or else sets ERROR_SAVING and sends the
     * error broadcast. A null playlist, a null or empty filename and a write IOException all take
     * the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this write, which it leaves alone while
            // status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.writeToFile(this, filename);
                // The early return on success keeps control from falling through to the error path
                // below.
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // not saved - playlist == null || filename == null || filename == empty || error writing
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError adds the filename only when it is not null, so a missing name is simply
        // absent from the error intent.
        broadcastError(filename, null);
    }

    /**
     * The status goes to the volatile field for this instance and to preferences for the static
     * readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously on the calling thread, so the stored status is up to
                // date when the next step runs.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Receivers learn the cause only from the STATUS extra, so every caller sets status before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        // Regular playlist loading/expanding/serialization errors
        Intent errIntent = new Intent();
        errIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.broadcast.ERROR");
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is taken from the field at send time, which is why status must be set
        // first.
        errIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errIntent);
    }

    /**
     * Answers from the persisted status, so it also works from an activity or receiver with no
     * reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING only; FRESH, STALE and the other end states count as idle.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for SAVING or EXPANDING only; a load in progress returns false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the main thread as each intent arrives, even while the worker is busy, which is why
     * a CANCEL takes effect here rather than waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131265.PlaylistManager.action.CANCEL".equals(action)) {
                // Regardless of the state the service is in when receiving an action cancel intent, cancel.
                cancelled = true;
                // Cancel event that affects the state the service is currently in
                if (playlistFile != null) {
                    // Marks the current file task, if any, so the worker's isCancelled checks see
                    // the cancel.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy and its cleanup.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued to onHandleIntent, where that action does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
