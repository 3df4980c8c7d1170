/*
 * Shows a fixed set of audio tracks as a list and lets the user play them through a separately
 * running audio service, which it drives with start intents and a bound connection. In onCreate
 * the playlist is either built at once from four resource arrays or, when those arrays mark it
 * expandable, requested from a playlist manager service that answers by broadcast. onStart binds
 * the audio and cache services and registers three broadcast receivers, and onStop undoes each of
 * these steps. Shuffle and repeat choices are saved in a shared-preferences file and pushed into
 * both the local and the service playlist. Row context menus set ringtones, share, manage cached
 * copies or open a track info dialog filled by background tasks, and the static helpers at the end
 * let other classes in the package reach this state.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the transport buttons and the shuffle and repeat boxes
 * wired up in onCreate; onClick tells them apart by view id.
 */
public class Audio131259 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids go to showDialog and are handled in onCreateDialog and onPrepareDialog. The two
     * track-info ids are not private, so other classes in this package can refer to them.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups.
    private static final int RINGTONE = 1;
    private static final int NOTIFICATION_SOUND = 2;
    private static final int ALARM_SOUND = 3;
    private static final int SHARE_SOUND = 4;
    /**
     * Group ids are matched against getGroupId() in onContextItemSelected, while the item id
     * carries the row position. Every group value must differ from every other, because the switch
     * picks the action by group alone.
     */
    private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;
    /**
     * These groups pick download, cache and local-copy actions in onContextItemSelected.
     * onCreateContextMenu adds no items for them, so only menu items built with these group ids
     * reach those branches.
     */
    private static final int SAVE_TO_LOCAL_STORAGE = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_TRACK = 14;
    private static final int PLAY_CACHED_TRACK = 15;
    private static final int PAUSE_LOCAL_COPY = 16;
    private static final int STOP_LOCAL_COPY = 17;
    private static final int RESTART_LOCAL_COPY = 18;
    private static final int DELETE_LOCAL_COPY = 19;

    private static boolean sActive = true;

    /**
     * Shared by every instance of the screen; onCreate asks it for the action bar style named
     * "list".
     */
    private static ActionBarHelper sActionBarHelper = new ActionBarHelper();

    /**
     * Keys in the activity's own getPreferences store: the first visible row and its pixel offset,
     * written by saveListPosition and read back by updateListAdapter.
     */
    private static final String OPT_SAVED_LIST_POSITION = "listIndex";
    private static final String OPT_SAVED_LIST_TOP = "listTop";
    /**
     * Keys in the OPTIONS_FILE preferences. The values are enum constant names, so Enum.valueOf in
     * getPlaylistMode and getRepeatMode throws if a stored name no longer matches a constant.
     */
    private static final String OPT_SAVED_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String OPT_SAVED_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Keys in the saved-instance Bundle, written by onSaveInstanceState and read in onCreate.
     */
    private static final String OPT_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String OPT_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String OPT_LAST_BAD_7_HTML = "LastBad7Html";

    /**
     * Preferences file for shuffle and repeat mode. It is separate from getPreferences, which
     * holds only the list position and playback state.
     */
    private static final String OPTIONS_FILE = "com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity";
    /**
     * Used as the playlist name. It is also sent as the ringtone service's folder extra, and
     * onPrepareDialog uses it as the folder prefix for asset file names.
     */
    private static final String PLAYLIST_SAVE_DIR = "Audio131259/playlist_554784_495624_131259";
    /**
     * File name sent with every load, expand and save request to the playlist manager, so all
     * three work on the same stored copy.
     */
    private static final String PLAYLIST_SAVE_FILENAME = "Audio131259_playlist.json";
    /**
     * Actions of the intents sent to the playlist manager service; each request names
     * PLAYLIST_SAVE_FILENAME.
     */
    private static final String ACTION_LOAD = "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.action.SAVE";
    /**
     * Action of the intent onStart uses when it binds the audio service.
     */
    private static final String ACTION_START = "com.valnedex.LaguSinetronIndiaRanveerIshani.audio.action.START";

    /**
     * The -1 marker makes onCreate fetch the theme id from ThemeUtils once. After that the id is
     * reused for the share fallback text and in onStart.
     */
    int themeId = -1; // so we can tell if it's initialized
    /**
     * Set from the default display at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * The playlist this screen shows. It stays null while an expandable playlist is still loading,
     * which is why nearly every method checks it before use.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Added to a row position to get a playlist index. Being private and never assigned here, it
     * keeps its default of 0, so row position and playlist index are equal.
     */
    private int listOffset;
    /**
     * List view state taken in onSaveInstanceState, picked up in onRestoreInstanceState, applied
     * once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Bound service instance, set through the connection object and cleared in onDestroy. While it
     * is null, the play, pause, stop and context playback actions send nothing.
     */
    AudioService audioService;
    /**
     * serviceBound tracks a live binding. bindRequested is set just before bindService, so onStart
     * does not bind twice and onStop still unbinds when the connection has not reported yet.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Last title handed to setTrackTitle. It is saved in the bundle so the title survives
     * recreation even before the service reconnects.
     */
    String statusText;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView albumArtView;
    /**
     * Scroll offset of the info dialog's scroll view. It is saved across recreation only while the
     * dialog is showing, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;

    /**
     * Looked up lazily and cached. updatePlayPauseButtons keeps exactly one of the two visible
     * when both exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Set and cleared with the cache service binding; onStop clears both fields after unbinding.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Each receiver is non-null exactly while it is registered: onStart registers it when null,
     * and onStop unregisters it and sets it back to null.
     */
    private Audio131259_SetRingtoneReceiver setRingtoneReceiver;
    private Audio131259_AudioServiceReceiver audioServiceReceiver;
    private Audio131259_PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * At most one sync task at a time. startCacheSync creates it only when this is null, and
     * onStop cancels it and clears it.
     */
    private SecondaryCacheSyncTask cacheSyncTask;
    /**
     * Cleared through clearPendingRequest.
     */
    PendingRequest pendingRequest;

    /**
     * A single toast reused by showToast, which sets new text and shows it again instead of
     * building a new toast for each message.
     */
    private Toast toast = null;

    /**
     * These flags decide both which context menu items are added and whether a chosen item acts.
     * All start true and nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Text shown in the track info dialog. applyTrackInfo fills it, onPrepareDialog renders it,
     * and it is saved in the bundle so the dialog can be redrawn after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its provider.
     */
    private boolean showShareAction = true;
    boolean timeBlinkVisible = false;
    /**
     * True while the track info dialog should be shown. onPrepareDialog fills the dialog view only
     * when this is set, and onCreate uses it to force a fresh playlist load.
     */
    boolean showingTrackInfo;
    /**
     * When true, the next updateListAdapter that has both a playlist and a service starts track 0
     * if the service is idle or busy with another playlist. onCreate resets it to false.
     */
    boolean pendingAutoPlay;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Decides whether the options menu keeps the refresh item. It is true only for expandable
     * playlists and is saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Computed from the track type and file arrays. It decides whether the playlist goes through
     * the manager service, is saved in onStop and is refreshed in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * Non-null only while the options menu holds the refresh item; the progress methods put a
     * spinner view into it.
     */
    private MenuItem refreshMenuItem;
    /**
     * View inflated for the track info dialog in onCreateDialog and reused every time
     * onPrepareDialog fills it.
     */
    private View trackInfoView;

    /**
     * Created with the thread that builds the activity, normally the main thread, so the runnables
     * posted here touch views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Builds the text shared for one track. With a title it appends whichever of artist, album and
     * year exist, in parentheses and separated by commas, and then the URI when the item asks for
     * it to be shared. Without a title it uses the URI alone. The result is always wrapped in the
     * listening_to format.
     */
    private String getItemDescription(AudioItem item) {
        String description = "";

        if (item != null) {
            description = item.getTitle();

            // Only a non-empty title takes this branch. Missing parts are skipped, so no empty
            // commas appear.
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean haveArtist = (artist != null) && artist.length() > 0;
                boolean haveAlbum = (album != null) && album.length() > 0;
                boolean haveYear = (year != null) && year.length() > 0;

                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
                // With only year "1999" it gives "Song (1999)".
                if (haveArtist || haveAlbum || haveYear) {
                    description += " (";
                    if (haveArtist) {
                        description += artist;
                        if (haveAlbum) {
                            description += ", " + album;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else {
                        if (haveAlbum) {
                            description += album;
                            if (haveYear) {
                                description += ", " + year;
                            }
                        } else {
                            if (haveYear) {
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }

                // A space separates the URI from any text before it, e.g. "Song (A) " followed by
                // the URI.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // Untitled item: the URI stands in for the whole description, and with no URI
                // either the description is empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        }

        // Every path ends here, so even a null item yields the listening_to text, built around an
        // empty description.
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for TYPE_RINGTONE only, that the device has telephony. The
     * first failed check shows a long toast and stops. When all pass, SetRingtoneService gets the
     * item, the playlist name as folder and the ringtone type; its RINGTONE_SET or ERROR broadcast
     * reaches setRingtoneReceiver.
     */
    private void setItemAsRingtone(int i, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;

                // An out-of-range index leaves item null, which leads to the "could not get
                // selected item" toast instead of a getItem call.
                if (playlist.isValidIndex(i)) {
                    item = playlist.getItem(i);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager constants; every caller in this class passes one of
                        // those.
                        String warningMessage = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, warningMessage, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        /*
                         * If this is not a phone, don't set the ringtone.
                         */
                        if (!hasTelephony()
                                && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            String warningMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, warningMessage,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item is passed as an intent extra, so AudioItem must be
                            // Parcelable or Serializable for putExtra to accept it.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            intent.putExtra(
                                    "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getName());
                            intent.putExtra(
                                    "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    String errorString = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
                }
            } else {
                String errorMessage = getString(R.string.error_no_playlist);
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            String warningMessage = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, warningMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager is started with this file name and a maximum age. onCreate passes 0 while dialog
     * state is being restored and a day otherwise, and onRestart passes a day. The receiver
     * registered in onStart listens for the manager's loaded, not-loaded, saved, expanded and
     * error broadcasts.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                this,
                Audio131259_PlaylistManager.class);
        intent.putExtra(
                "com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME",
                PLAYLIST_SAVE_FILENAME);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into the
     * existing one. It then restores the scroll position saved by saveListPosition (row 0 at
     * offset 0 if none was saved), runs any pending auto-play and tries to start the cache sync. A
     * null list view makes the whole call do nothing.
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio131259));
            } else {
                // The cast assumes the only adapter ever set on this list is a PlaylistAdapter.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(OPT_SAVED_LIST_POSITION, 0);
                int listTop = prefs.getInt(OPT_SAVED_LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Example: service idle starts track 0; service playing another playlist also starts
            // track 0; service already playing this playlist leaves playback alone. The flag is
            // cleared only inside this block, so if the playlist or service is still missing it
            // waits for a later call.
            if (pendingAutoPlay && (playlist != null) && (audioService != null)) {
                boolean playingFromThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isActive() && !playingFromThisPlaylist)) {
                    playTrack(0);
                }

                pendingAutoPlay = false;
            }

            startCacheSync();
        }
    }

    /**
     * Starts the cache sync once the playlist and the cache service are both present; onStop
     * cancels it.
     */
    final void startCacheSync() {
        // Called whenever one of the prerequisites may have just appeared. The null check keeps a
        // second task from starting until onStop cancels and clears the first.
        if (cacheSyncTask == null && playlist != null && audioCacheService != null) {
            cacheSyncTask = new SecondaryCacheSyncTask();
            // The task gets its activity reference before execute, so the reference is in place
            // when the background work begins.
            cacheSyncTask.audio = this;
            cacheSyncTask.execute();
        }
    }

    /**
     * The running info task, kept so onDestroy can cancel it and showTrackInfo can drop it once
     * results arrive.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Item whose info is being fetched. It is saved in the bundle, so after recreation
     * onPrepareDialog for the progress dialog can start the fetch again.
     */
    AudioItem pendingItem;

    /**
     * isNewHtml compares live-stream URIs with this value: an equal URI skips the network fetch.
     * Being volatile, a write from one thread is seen by reads on any other.
     */
    volatile String lastBad7Html;

    /**
     * Clearing the task and pending item first marks the fetch as finished before the result is
     * shown. The display itself is posted to the handler's thread with the item and metadata.
     */
    private void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new SecondaryShowTrackInfoRunnable(this, audioItem,
                    metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, reshuffling it for SHUFFLE, then to the
     * service's playlist. It then updates the icon, stores the mode name in OPTIONS_FILE and shows
     * the message if one was given.
     */
    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist svcPlaylist = null;

        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }

        if (svcPlaylist != null) {
            svcPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service playlist is reshuffled only when it holds different tracks from
                    // the local one, or when there is no local one. When both hold the same
                    // tracks, the service playlist keeps its own order.
                    if (!svcPlaylist
                            .hasSameTracks(playlist)) {
                        svcPlaylist
                                .shuffle();
                    }
                } else {
                    svcPlaylist
                            .shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Stored as the enum name and read back by getPlaylistMode; commit writes it before
        // returning.
        SharedPreferences prefs = getSharedPreferences(OPTIONS_FILE,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(OPT_SAVED_PLAYLIST_MODE, mode
                        .name());
                editor.commit();
            }
        }

        // A null or empty message skips the toast; the options menu items rely on this by passing
        // null.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike the shuffle path, the service gets the mode directly rather than through its
     * playlist, and neither playlist is reordered.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(OPTIONS_FILE,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(OPT_SAVED_REPEAT_MODE,
                        mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button shows only when playback is running and the service is playing this
     * playlist. Example: with the service playing another playlist, the play button stays visible
     * even though audio is playing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPauseButton = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null URI is never new. Example: with lastBad7Html "x", the URI "x" gives false and "y"
     * gives true.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service and sends a play intent
     * carrying the index. The item is read through the adapter, so the adapter must already exist.
     * Without a service, only the index changes.
     */
    private void playTrack(int i) {
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(i);

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.update();
                audioService.setAutoResume(false);

                // The action and target class come from the service instance rather than from
                // constants here.
                Intent intent = new Intent(
                        audioService.getPlayAction(), null,
                        this,
                        audioService.getClass());
                intent.putExtra(
                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TRACK_INDEX", i);
                startService(intent);

                /*
                 * Indicate that the track info needs to be reloaded.
                 */
                trackTitleView = null;

                // If not yet bound, the same play intent is used to bind, and the connection
                // updates the UI later. If already bound, the UI refreshes now, and because the
                // title view was just nulled, updatePlaybackUi reloads the title from the service.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /*
     * Encapsulates the service connection that is used to communicate with the
     * audio service.
     */
    private ServiceConnection audioConnection = new SecondaryAudioServiceConnection(
            this);

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }

        return ringtoneTypeName;
    }

    /**
     * The view is looked up on first use and cached; if the layout lacks it, the text is silently
     * dropped.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /*
     * Toggles the current time display while playback is paused.
     */
    BlinkTimer timeBlinker = new BlinkTimer(
            new SecondaryBlinkRunnable(this));

    /*
     * Encapsulates the service connection that is used to communicate with the
     * audio cache service.
     */
    private ServiceConnection audioCacheConnection = new SecondaryCacheServiceConnection(
            this);

    /*
     * Encapsulates the mechanism used to update the audio progress indicator.
     */
    Runnable progressUpdater = new SecondaryProgressUpdateRunnable(this);

    /**
     * Package-visible so the blink and progress runnables can write the time; the view is cached
     * after the first lookup.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Builds a playlist with the saved shuffle and repeat settings and no tracks added here, and
     * hands it to the manager through its static setter. It then asks the manager to fill it from
     * the four track resource arrays and to save it afterwards. The spinner runs until
     * hideProgressIndicator is called. If the builder returns null, a toast is shown and the list
     * is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                ACTION_EXPAND,
                null,
                getApplicationContext(),
                Audio131259_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName(PLAYLIST_SAVE_DIR)
                .setMode(PlaylistMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();

        if (newPlaylist != null) {
            // The playlist goes through a static field rather than the intent, so it is set before
            // startService so that it is in place when the service handles the request.
            Audio131259_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio131259_track_files);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio131259_track_titles);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio131259_track_descriptions);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio131259_track_types);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME",
                    PLAYLIST_SAVE_FILENAME);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showProgressIndicator();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved title stays correct.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The stored name wins, and a missing key gives OFF. Because valueOf either returns a constant
     * or throws, the fallback chain below runs only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(OPTIONS_FILE,
                MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(
                    OPT_SAVED_REPEAT_MODE, RepeatMode.OFF
                            .name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }
    /**
     * Same pattern as getRepeatMode: the stored name, or SEQUENTIAL when unset. The playlist and
     * service fallbacks run only when there are no preferences.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(OPTIONS_FILE,
                MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString(
                    OPT_SAVED_PLAYLIST_MODE, PlayOrder.SEQUENTIAL
                            .name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its pixel offset. Example: row 12 scrolled 30 px under the
     * top gives pos 12 and top -30, which setSelectionFromTop later restores exactly. With a
     * playlist it also stores the playback state name and the current index.
     */
    private void saveListPosition() {
        int pos = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null ? 0 : child.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(OPT_SAVED_LIST_POSITION, pos);
                editor.putInt(OPT_SAVED_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlaybackState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /*
     * Indicates whether the audio service is using this activity's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;

        if (audioService != null) {
            if (playlist != null) {
                // The match uses isSamePlaylist rather than ==; the result is false whenever the
                // service or either playlist is null.
                playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }

        return playingThisPlaylist;
    }

    /**
     * A null TelephonyManager counts as having telephony, so only a reported PHONE_TYPE_NONE hides
     * or blocks the ringtone options.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        return ((tm == null)
                || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /*
     * Creates a shared intent appropriate for the current playback status.
     */
    private Intent createShareIntent() {
        // Prefers the service's now-playing text, unless it is the no_track placeholder, plus the
        // current item's URI when it is shareable. Without a prepared service it describes the
        // playlist's current item. If nothing results, it falls back to "listening to" the app
        // title.
        String trackInfo = "";

        if ((audioService != null) && audioService.isPrepared()) {
            String track = audioService.getNowPlayingText();
            if ((track != null) && track.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!track.equals(noTrack)) {
                    trackInfo = getString(R.string.listening_to, track);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            trackInfo = getItemDescription(item);
        }

        // The fallback applies whenever the earlier branches gave nothing, for example a prepared
        // service with the no_track text and no shareable item.
        if (trackInfo.length() == 0) {
            trackInfo = getString(R.string.listening_to,
                    ThemeUtils.getAppTitle(this,
                            themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);

        return shareIntent;
    }

    /**
     * Before the options menu exists, the request is only recorded, and onCreateOptionsMenu shows
     * the spinner once the refresh item is found.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Also drops any recorded request, so a spinner hidden before the menu exists does not appear
     * later.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }
    /*
     * Updates the seek bar, the times and the play/pause buttons when this
     * playlist is the one being played.
     */
    final void updatePlaybackUi() {
        // Looked up again on every call because onStop sets seekBar to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The seek bar's maximum is the service's duration, and its progress uses
                    // getCurrentPosition, which the service reports in the same units.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getCurrentPosition();
                    // A position of -1 means unknown and is shown as 0 with "0:00"; an unknown
                    // duration likewise shows "0:00".
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormat.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormat.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }

                    // The first progressUpdater run is posted one second ahead, and only while
                    // audio is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new seek listener is attached on every refresh; it replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SecondarySeekBarListener(
                        this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Like expandPlaylist, hands the playlist over through the manager's static setter before
     * starting the service. onStop calls it for expandable playlists.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                ACTION_SAVE,
                null,
                this,
                Audio131259_PlaylistManager.class);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME",
                PLAYLIST_SAVE_FILENAME);
        Audio131259_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play first hands this playlist to the service, so it takes over even if another playlist was
     * playing. Previous and next go through the service only when it plays this playlist;
     * otherwise they move the local selection and redraw the list. Shuffle toggles between its two
     * orders, and repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.update();
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null,
                            this,
                            audioService.getClass());
                    // Starts at the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra(
                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    // The player type extra is 0 here, the same value onStart sends.
                    intent.putExtra(
                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String errorMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(NextTrigger.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String errorMessage = getString(R.string.error_no_playlist);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode( PlayOrder.SHUFFLE, getString( R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode( PlayOrder.SEQUENTIAL, getString( R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Example: stored OFF becomes ONE_TRACK with the "repeating current song" toast,
                // and a second tap gives ALL_TRACKS.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode( RepeatMode.ONE_TRACK,
                                getString(
                                R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode( RepeatMode.ALL_TRACKS,
                                getString(
                                        R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position set in onCreateContextMenu, and listOffset turns it into the
     * playlist index. An id of -1 or an unknown group goes to the superclass. Every known group
     * returns true even when a guard made it do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id != -1) {

            int i = listOffset + id;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_TRACK_INFO_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stores the item and opens the progress dialog; onPrepareDialog then
                            // starts the fetch for pendingItem.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Both play groups start the same path through playTrack.
                case PLAY_TRACK:
                    playTrack(i);
                    break;
                case PLAY_CACHED_TRACK:
                    playTrack(i);
                    break;
                // The enable flags are checked again here as well as when the menu is built.
                case RINGTONE:
                    if (ringtoneEnabled) {
                        setItemAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setItemAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setItemAsRingtone(i, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the selected row's description, not the current track's, using the same
                // fallback text as createShareIntent.
                case SHARE_SOUND:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(i);
                            if (audioItem != null) {
                                String trackInfo = getItemDescription(audioItem);
                                if (trackInfo.length() == 0) {
                                    trackInfo = getString(R.string.listening_to,
                                            ThemeUtils.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                                String errorString = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String errorMessage = getString(R.string.error_no_playlist);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Live streams and items not marked downloadable are skipped without a message.
                // When the cache service is bound the request goes straight to it; otherwise a
                // DOWNLOAD intent starts the service with the URI. This group passes true as the
                // last argument and AUTOPLAY extra, where DOWNLOAD passes false.
                case SAVE_TO_LOCAL_STORAGE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(
                                            audioItem.getUri(), false,
                                            true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Same as the save case, except that both the direct call and the intent carry
                // false for the final flag.
                case DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(
                                            audioItem.getUri(), false,
                                            false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra(
                                            "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Acts only when this row is the current track of the playlist the service is
                // playing; auto-resume is turned off before the pause is sent.
                case PAUSE_LOCAL_COPY:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingThisPlaylist()
                                    && playlist.isCurrentIndex(i)) {
                                audioService.update();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(
                                        audioService.getPauseAction(), null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case STOP_LOCAL_COPY:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingThisPlaylist()
                                    && playlist.isCurrentIndex(i)) {
                                audioService.update();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(
                                        audioService.getStopAction(), null,
                                        this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // When this row is playing, playback is rewound to 0 and the cached progress for
                // the track is reset if the cache service is bound. Otherwise only the cached
                // progress is reset, which also needs the cache service. The list redraws only
                // when something was reset.
                case RESTART_LOCAL_COPY:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean changed;
                            if (isPlayingThisPlaylist()
                                    && playlist.isCurrentIndex(i)) {
                                audioService.update();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(
                                            playlist.getTrackUri(i), 0);
                                }

                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getTrackUri(i), 0);
                                changed = true;
                            } else {
                                changed = false;
                            }

                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Deletes through the bound cache service, or by starting it with a DELETE intent
                // when it is not bound.
                case DELETE_LOCAL_COPY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Decorate the main view.
        setContentView( R.layout.audio_list);
        // The controls stub is inflated into the layout. With NO_ID as the inflated id, the
        // inflated view keeps the id from its own layout, so the later findViewById calls for the
        // buttons still work.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        View view = null;
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                // Use a fixed color for the track title text.
                TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorUtils.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Keep the default color if the value cannot be parsed.
                    }
                }
            }
        }

        // Buttons from the inflated controls are wired to this activity; any that are missing are
        // skipped.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        // The theme id is resolved before the action bar is themed, because applyTheme needs it.
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false, sActionBarHelper.getActionBarStyle(this,
                    "list"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Long presses on rows go to onCreateContextMenu.
        registerForContextMenu(listView);

        View listFrostingView = findViewById( R.id.background_frosting);
        if (listFrostingView != null) {
            // ARGB colour: alpha 0x7F, about half opacity, over the grey 0x333333.
            listFrostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;

        // Restores dialog and title state. gettingTrackInfo is true when a fetch was in progress
        // or the dialog was showing, and it later forces a playlist load with maximum age 0.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(OPT_SHOWING_TRACK_INFO);
            lastBad7Html = icicle.getString(OPT_LAST_BAD_7_HTML);
            pendingItem = icicle.getParcelable(OPT_GETTING_TRACK_INFO);
            gettingTrackInfo = (pendingItem != null ? true : showingTrackInfo);

            // Restore all the track information.
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt( "TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenActionReady = icicle.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");

            // Restore whether the playlist is expandable.
            playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is off on every create; nothing here sets it true.
        pendingAutoPlay = false;

        // Set up to load the playlist
        if (!Audio131259_PlaylistManager.isLoadingOrExpanding(this)) {
            // If the manager is not already busy, an expandable playlist is requested from the
            // manager and the refresh action is enabled. Otherwise the playlist is built right
            // away from the resource arrays and shown at once.
            playlistIsExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio131259_track_types,
                            R.array.Audio131259_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Dialog state being restored asks for max age 0. Otherwise the limit is one day.
                requestPlaylistLoad((!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0));
            } else {
                // A playlist that cannot be expanded is complete here, so the list and indicators
                // are updated without waiting for any broadcast.
                playlist = new PlaylistBuilder(this)
                        .setName(PLAYLIST_SAVE_DIR)
                        .addTracks(
                                this,
                                R.array.Audio131259_track_files,
                                R.array.Audio131259_track_titles,
                                R.array.Audio131259_track_descriptions,
                                R.array.Audio131259_track_types)
                        .setMode(PlaylistMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();

                updateListAdapter(listView);
                updateIndicators(this);
            }
        } else {
            // The manager is busy. Expandability is recomputed only on a fresh start, since
            // otherwise the bundle has already restored it, and the spinner is shown while an
            // expansion runs.
            if (icicle == null) {
                playlistIsExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio131259_track_types,
                                R.array.Audio131259_track_files);
                needRefreshAction = playlistIsExpandable; // FALSE if a local playlist; TRUE if expandable
            }
            if (Audio131259_PlaylistManager
                    .isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById( R.id.contentLayout));
        ActivityHelper.init(this);

        // Assumes WINDOW_SERVICE returns a WindowManager; only the display is checked for null.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    /**
     * Each item gets the row position as its id and its action as its group. The ringtone item
     * needs both the flag and telephony, and a null item gets a generic header and no track info
     * item. An invalid index adds nothing beyond the superclass's items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int i = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(i)) {
                AudioItem item = playlist.getItem(i);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_TRACK_INFO_ID, info.position, 0,
                                    R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    if (hasTelephony()) {
                        menu.add(RINGTONE, info.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationSoundEnabled) {
                    menu.add(NOTIFICATION_SOUND, info.position, 0,
                                    R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(ALARM_SOUND, info.position, 0,
                                    R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_SOUND, info.position, 0,
                                    R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Managed dialogs are created once per id. The inflated track info view is kept in
     * trackInfoView, so onPrepareDialog can refill it each time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new SecondaryDialogDismissListener(this))
                        .setOnCancelListener(
                                new SecondaryTrackInfoCancelListener(
                                        this)
                        ).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new SecondaryLoadCancelListener(
                                this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects playback when the menu is
     * created. The refresh item is kept only when needRefreshAction is true, and any spinner
     * request recorded earlier is applied once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Cancels any info fetch with interruption and drops the service, pending item and album art
     * references.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;
        this.audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }

    }
    /**
     * The row position plus listOffset gives the track index; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int i = listOffset + position;
        if (i >= 0) {
            playTrack(i);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave handled false, so ThemeUtils and the superclass see them as well.
     * The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String toastMessage;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // The list position is saved before expanding, so updateListAdapter can restore it
            // once the new playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                toastMessage = null;
                setPlaylistMode(PlayOrder.SHUFFLE,
                        toastMessage);
                break;
            case R.id.shuffle_mode_off:
                toastMessage = null;
                setPlaylistMode(PlayOrder.SEQUENTIAL,
                        toastMessage);
                break;
            case R.id.repeat_mode_off:
                toastMessage = null;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, toastMessage);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                toastMessage = null;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, toastMessage);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                toastMessage = null;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, toastMessage);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                String message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Short-circuits: ThemeUtils and then the superclass are consulted only while nothing has
        // handled the item.
        handled = (handled || ThemeUtils.handleOptionsItem(this, item) || super
                .onOptionsItemSelected(item));

        return handled;
    }
    /**
     * The list position is saved on every pause, so updateListAdapter can restore it later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the track info dialog, artist, album, year, trackInfoShoutcast and description each show
     * their heading, divider and text only when the value is non-empty; otherwise all three are
     * hidden. For the progress dialog, the kind of item decides how its info is fetched.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tview = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (tview != null) {
                    // An empty or null title shows the track_has_no_title text instead of hiding
                    // the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tview.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        tview.setText(noTitle);
                    }
                }

                View artist_heading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artist_line = trackInfoView
                        .findViewById(R.id.artist_line);
                tview = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.VISIBLE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.VISIBLE);
                    }
                    if (tview != null) {
                        tview.setText(trackInfoArtist);
                        tview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_heading != null) {
                        artist_heading.setVisibility(View.GONE);
                    }
                    if (artist_line != null) {
                        artist_line.setVisibility(View.GONE);
                    }
                    if (tview != null) {
                        tview.setVisibility(View.GONE);
                    }
                }

                View album_heading = trackInfoView
                        .findViewById(R.id.album_heading);
                View album_line = trackInfoView
                        .findViewById(R.id.album_line);
                tview = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (album_heading != null) {
                        album_heading.setVisibility(View.VISIBLE);
                    }
                    if (album_line != null) {
                        album_line.setVisibility(View.VISIBLE);
                    }
                    if (tview != null) {
                        tview.setText(trackInfoAlbum);
                        tview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (album_heading != null) {
                        album_heading.setVisibility(View.GONE);
                    }
                    if (album_line != null) {
                        album_line.setVisibility(View.GONE);
                    }
                    if (tview != null) {
                        tview.setVisibility(View.GONE);
                    }
                }

                View year_heading = trackInfoView
                        .findViewById(R.id.year_heading);
                View year_line = trackInfoView
                        .findViewById(R.id.year_line);
                tview = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (year_heading != null) {
                        year_heading.setVisibility(View.VISIBLE);
                    }
                    if (year_line != null) {
                        year_line.setVisibility(View.VISIBLE);
                    }
                    if (tview != null) {
                        tview.setText(trackInfoYear);
                        tview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (year_heading != null) {
                        year_heading.setVisibility(View.GONE);
                    }
                    if (year_line != null) {
                        year_line.setVisibility(View.GONE);
                    }
                    if (tview != null) {
                        tview.setVisibility(View.GONE);
                    }
                }

                final View shoutcast_heading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcast_line = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                tview = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcast_heading != null) {
                        shoutcast_heading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast_line != null) {
                        shoutcast_line.setVisibility(View.VISIBLE);
                    }
                    if (tview != null) {
                        tview.setText(trackInfoShoutcast);
                        tview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcast_heading != null) {
                        shoutcast_heading.setVisibility(View.GONE);
                    }
                    if (shoutcast_line != null) {
                        shoutcast_line.setVisibility(View.GONE);
                    }
                    if (tview != null) {
                        tview.setVisibility(View.GONE);
                    }
                }

                final View description_heading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View description_line = trackInfoView
                        .findViewById(R.id.description_line);
                tview = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (description_heading != null) {
                        description_heading.setVisibility(View.VISIBLE);
                    }
                    if (description_line != null) {
                        description_line.setVisibility(View.VISIBLE);
                    }
                    if (tview != null) {
                        tview.setText(trackInfoDescription);
                        tview.setVisibility(View.VISIBLE);

                        final ScrollView sview = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sview != null) {
                            // The scroll is posted rather than done now, so it runs after this
                            // prepare pass has set the text.
                            sview.post(new SecondaryScrollRunnable(
                                    this, sview));
                        }
                    }
                } else {
                    if (description_heading != null) {
                        description_heading.setVisibility(View.GONE);
                    }
                    if (description_line != null) {
                        description_line.setVisibility(View.GONE);
                    }
                    if (tview != null) {
                        tview.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A live stream whose URI equals lastBad7Html gets empty metadata at once; otherwise
            // LiveInfoTask fetches it. An asset gets its file descriptor opened for AssetInfoTask,
            // and any other item goes to RemoteInfoTask by URI.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String uri = item.getUri();
                    boolean anotherRequestRequired = isNewHtml(uri);
                    if (!anotherRequestRequired) {
                        showTrackInfo(item,
                                StreamMetadata.empty());
                    } else {
                        pendingItem = item;
                        SecondaryTrackLoadListener listener = new SecondaryTrackLoadListener(
                                this, item);

                        LiveInfoTask liveInfoTask = new LiveInfoTask(
                                listener);
                        trackInfoTask = liveInfoTask;
                        liveInfoTask.execute(item.getUri());
                    }
                } else {

                    pendingItem = item;

                    SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(
                            this,
                            item
                    );

                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String fileName = item.getUri();
                            // Assets live under the playlist folder when one is set. Example:
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3". While the
                            // playlist still loads there is no folder.
                            String parentFolder = (playlist != null) ? playlist.getName() : null;
                            if ((parentFolder != null)
                                    && !("".equals(parentFolder))) {
                                fileName = parentFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets()
                                    .openFd(fileName);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new SecondaryBasicTrackInfoRunnable(
                                        this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(
                                callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    }
                }
            } else {
                // No pending item, for example a dialog restored without one, leads to the error
                // runnable.
                if (handler != null) {
                    handler.post(new SecondaryTrackInfoErrorRunnable(
                            this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry that matches each stored mode. An unlisted shuffle order checks the
     * "on" entry, and an unlisted repeat mode checks the "off" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                PlayOrder mode = getPlaylistMode();
                MenuItem checkableMenuItem = null;
                switch (mode) {
                    case SEQUENTIAL:
                        checkableMenuItem = submenu
                                .findItem(R.id.shuffle_mode_off);
                        break;
                    case SHUFFLE:
                        checkableMenuItem = submenu
                                .findItem(R.id.shuffle_mode_on);
                        break;
                    default:
                        checkableMenuItem = submenu
                                .findItem(R.id.shuffle_mode_on);
                        break;
                }
                if (checkableMenuItem != null) {
                    checkableMenuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                MenuItem checkableMenuItem = null;
                switch (mode) {
                    case OFF:
                        checkableMenuItem = submenu
                                .findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        checkableMenuItem = submenu
                                .findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        checkableMenuItem = submenu
                                .findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        checkableMenuItem = submenu
                                .findItem(R.id.repeat_mode_off);
                        break;
                }
                if (checkableMenuItem != null) {
                    checkableMenuItem.setChecked(true);
                }
            }
        }

        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. EXPANDED runs the expansion again, SAVED reloads when
        // the copy is more than a day old, and any other status does nothing.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio131259_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS); // reload if more than a day old
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, where it is applied after the list exists.
        listState = state.getParcelable("listState");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes do not jump the list back.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being carried across a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return (super.onRetainNonConfigurationInstance());
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save off the state of the list view, including the selection.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(OPT_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(OPT_LAST_BAD_7_HTML, lastBad7Html);
        outState.putBoolean(OPT_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise the key is
        // missing and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Always make sure any progress indicator is restored.
        outState.putBoolean("StartProgressWhenActionReady",
                startProgressWhenActionReady);
        // Make sure the action button is restored.
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();

        ThemeUtils.applyActionBarTheme(actionBar, themeId);

        playerType = PodcastPreferences.getPlayerType(
                this);

        // The audio service is bound at most once per start cycle, and only if playTrack has not
        // already requested it. The intent uses ACTION_START and player type 0.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                    ACTION_START,
                    null,
                    this,
                    AudioService.class);
            intent.putExtra(
                    "com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE",
                    0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop's unconditional unbind balances it.
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
                Context.BIND_AUTO_CREATE);

        // Hook up to listen to broadcast notifications.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio131259_AudioServiceReceiver(this);
            // Each receiver is registered only if it is not already, so repeated starts do not
            // register it twice.
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio131259_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
                    .addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131259.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio131259_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs last, after the bindings and receivers are in place; with no service yet it only
        // disables the seek bar.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved before stopping, unless its manager is already saving or
        // expanding, so a later restart can load it.
        if (playlistIsExpandable) {
            // Skipped while the manager is already saving or expanding, so a second save request
            // is not queued.
            if (!Audio131259_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The sync task is cancelled so that startCacheSync can start a fresh one after the next
        // start.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding only when bound or a bind was requested; calling unbindService for a
        // connection that was never bound throws.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(audioCacheConnection);
        audioCacheService = null;
        cacheServiceBound = false;

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped so the next updatePlaybackUi looks them up again;
        // hideProgressIndicator also clears any pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Package-level wrapper for TimeFormat.format.
     */
    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Lets other classes in the package refresh the list with the current playlist.
     */
    static void refreshList(Audio131259 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /*
     * Fills in the track info fields from the item and, for streams, the
     * server metadata.
     */
    static void applyTrackInfo(Audio131259 activity, AudioItem item, StreamMetadata metadata) {
        // Compared by reference with StreamMetadata.empty(), the value showTrackInfo gets for a
        // repeated live URI. Example: title "Radio" and current song "Tune" give "Radio", two line
        // separators, then "Tune", followed by status, listener, peak, maximum and bitrate lines.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getCurrentSong().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getCurrentSong();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so their dialog sections stay hidden for
        // this info.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Package entry point to showTrackInfo.
     */
    static void postTrackInfo(Audio131259 activity, AudioItem item, StreamMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /*
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when it plays the same playlist.
     */
    static void syncServicePlaylist(Audio131259 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkState();
                // When the service's playlist is not the activity's own, but is the same playlist
                // by isSamePlaylist, the given playlist takes the service's track. The service
                // playlist's index is kept if it still points at the service's current item;
                // otherwise the item is searched by identity and then by URI. Example: index 3 now
                // holds another item and the item is found at 5, so 5 is selected. A different
                // playlist returns without handing anything over.
                if (!svcPlaylist.isIdenticalTo(activity.playlist)) {
                    if (!svcPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = svcPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(svcPlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied from the service even when the playlists are
                // identical.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.update();
        }
    }

    static void setPlayPauseButtons(Audio131259 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * True only with the cache service bound, a non-empty URI and an existing file at the cache
     * path.
     */
    static boolean isCached(Audio131259 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    static boolean checkNewHtml(Audio131259 activity, String uri) {
        return activity.isNewHtml(uri);
    }

    /**
     * Also returns 0, so a caller can use the call as a value.
     */
    static int resetTrackInfoScroll(Audio131259 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Returns null, so a caller can assign the result.
     */
    static AudioItem clearPendingItem(Audio131259 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Returns null, so a caller can assign the result.
     */
    static TrackInfoTask clearTrackInfoTask(Audio131259 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Forces the time visible after stopping, so stopping mid-blink cannot leave it hidden.
     * Nothing happens when the time view has not been looked up yet.
     */
    static void stopTimeBlink(Audio131259 activity) {
        if (activity.timeBlinker != null && activity.currentTimeView != null) {
            activity.timeBlinker.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if onStop cleared it, then shows 0 and "0:00".
     */
    static void resetProgress(Audio131259 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void startTimeBlink(Audio131259 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.startBlinking();
        }
    }

    /**
     * Reads both modes from preferences, so the icons match what was last stored.
     */
    static void updateIndicators(Audio131259 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio131259 activity) {
        activity.playTrack(0);
    }

    /**
     * Returns false, so a caller can assign the result.
     */
    static boolean clearAutoPlay(Audio131259 activity) {
        activity.pendingAutoPlay = false;
        return false;
    }

    /**
     * Returns null, so a caller can assign the result.
     */
    static PendingRequest clearPendingRequest(Audio131259 activity) {
        activity.pendingRequest = null;
        return null;
    }
}
