/*
 * Shows a fixed list of audio tracks as an Android list screen with playback controls, and drives
 * a separate audio service and audio cache service through bound connections and action intents.
 * On start it binds both services and registers three broadcast receivers; on stop it unbinds and
 * unregisters them, so the service and receiver fields are only usable between onStart and onStop.
 * The playlist is either built in place from resource arrays or, when it is expandable, loaded,
 * expanded and saved by a playlist manager service, which gets the playlist through a static
 * setter and its orders by intent. Shuffle and repeat modes are kept in a named shared preferences
 * file and pushed to both the activity's playlist and the service's. Track info is fetched in
 * steps: a context menu choice stores a pending item and opens a progress dialog, onPrepareDialog
 * starts a task for a live, asset or remote track, and showTrackInfo posts the result for display.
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

public class Audio131541 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * One helper shared by every instance of the activity; onCreate asks it for the action bar
	 * style of the list screen before the theme is applied.
	 */
	private static ActionBarHelper sActionBarHelper = new ActionBarHelper(); 

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it or starts work each time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GET_TRACK_INFO = 3;
	
	/**
	 * Registered in onStart and unregistered in onStop; null means no receiver is registered,
	 * which is what the null checks in both methods rely on to register exactly once.
	 */
	private Audio131541_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Non-null while a sync task runs; startCacheSync only starts a new one when this is null, and
	 * onStop cancels it and sets it back to null.
	 */
	private PrimaryCacheSyncTask cacheSyncTask;
	
	/**
	 * Inflated by onCreateDialog for the track info dialog and reused by onPrepareDialog to fill
	 * in the texts; onSaveInstanceState reads its scroll view to save the scroll offset.
	 */
	private View trackInfoView;	
	/**
	 * Scroll offset of the track info dialog, saved under "TrackInfoScrollY" only while the dialog
	 * is showing and restored in onCreate with 0 as the default.
	 */
	int trackInfoScrollY; 
	/**
	 * The trackInfo strings feed the sections of the track info dialog; onPrepareDialog hides a
	 * section when its string is null or empty, and all of them are saved to and restored from the
	 * instance state bundle.
	 */
	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set from the context menu, cleared by showTrackInfo,
     * onDestroy and a failed asset open. While set it is saved as "GettingTrackInfo", and onCreate
     * then loads the playlist with a max age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Kept only so the running info task can be cancelled in onDestroy; each task start in
     * onPrepareDialog overwrites it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Declared volatile, so a write on any thread is visible to the thread that reads it in
     * isNewBadHtml. When a live stream's URI equals this value, its metadata is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * When true the playlist comes from the playlist manager service (load, expand, save); when
     * false onCreate builds it directly from resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * Consumed once by restoreListState, which may start track 0 and then clears it; onCreate
     * resets it to false.
     */
    boolean pendingAutoPlay;
 
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChangePending;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, after which it is set back to null.
     */
    private Parcelable listState;
	/**
	 * Null unless needRefresh kept the refresh item in the options menu; showRefreshing falls back
	 * to the showProgressWhenReady flag while it is null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
	 * it once refreshMenuItem is found.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item; true whenever the
	 * playlist is expandable.
	 */
	private boolean needRefresh;
	/**
	 * True while the track info dialog is on screen; onPrepareDialog only fills the dialog when
	 * this is set, and onCreate loads with a max age of 0 when it was saved as true.
	 */
	boolean showingTrackInfo;
    /**
     * Added to every list position before it is used as a playlist index, in list clicks and both
     * context menu callbacks.
     */
    private int listOffset;
    Playlist playlist;
	CacheStore playlistTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
	String statusText;
	AudioService audioService;    
	private Audio131541_AudioServiceReceiver audioServiceReceiver;
    boolean playerStarted;
    AudioCacheService audioCacheService;
    private Audio131541_SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeUtils.
     */
    int themeId = -1;
    /**
     * Reread from preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * shown toast instead of queueing another toast.
	 */
	private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep bindService from being called twice before the
     * connection arrives; onStop unbinds when either is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the creation of the matching context menu items and their handling in
     * onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareOptionEnabled = true;
	boolean timeBlinkVisible = false;
	/**
	 * Created with the activity, so it posts to the thread that built the activity; showTrackInfo
	 * and onPrepareDialog post UI work through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
    
    /**
     * Both connection objects get this activity, so they can set the service fields when the
     * services connect.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new PrimaryCacheServiceConnection(this);
    /**
     * The blink timer and seek updater also hold this activity; the seek updater is posted on the
     * seek bar one second later by updateSeekBar.
     */
    BlinkTimer timeBlinker = new BlinkTimer(new PrimaryBlinkRunnable(this));
    Runnable seekUpdater = new SeekUpdater(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default back handling, which may finish the
		// activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
 
	/**
	 * Example: title "Song", artist "A", album "B", no year gives "Song (A, B)". The track
	 * URI follows when shouldShareUri is set. Without a title only the URI is used, and the
	 * bracket and share steps are skipped. With neither, the result is listening_to around an
	 * empty string.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String txt = "";
 
		if (audioItem != null) {
			txt = audioItem.getTitle();
			if (txt != null && txt.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parts inside the brackets keep the order artist, album, year, joined by ", ".
				// Example: title "Song", no artist, album "B", year "1999" gives "Song (B, 1999)";
				// a title alone gives just "Song".
				if (hasArtist || hasAlbum || hasYear) {
					txt += " (";
					if (hasArtist) {
						txt += artist;
						if (hasAlbum) {
							txt += ", " + album;
						}
						if (hasYear) {
							txt += ", " + year;
						}
					} else if (hasAlbum) {
						txt += album;
						if (hasYear) {
							txt += ", " + year;
						}
					} else if (hasYear) {
						txt += year;
					}
					txt += ")";
				}
				// The URI is appended only on the titled branch; the untitled branch already uses
				// the URI as the whole text.
				if (audioItem.shouldShareUri()) {
					// Append the track's URI
					if (txt.length() > 0) txt += " ";
					txt += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					txt = audioItem.getUri();
				} else {
					txt = "";
				}
			}
		}
 
		// The text is always wrapped in the listening_to format, so the returned string carries
		// that format's own text even when txt is empty.
		return getString(R.string.listening_to, txt);    
	}

    
 
	/**
	 * Sets the audio track with the specified index as ringtone, notification or alarm sound.
	 * @param index The index of the audio track.
	 * @param ringtoneType One of RingtoneManager.TYPE_RINGTONE,
	 * 	RingtoneManager.TYPE_NOTIFICATION or
	 * 	RingtoneManager.TYPE_ALARM.
	 */	
	private void setRingtoneAt(int index, int ringtoneType) {
		// Any storage state other than Environment.MEDIA_MOUNTED only shows a toast.
		boolean isExternalAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isExternalAvailable) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the
				// could-not-get-selected-item toast below.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// Live streams are refused first, so the phone check below only applies to
					// stored tracks.
					if (item.getTrackType().isLiveStream()) {
						// Live stream
						Toast.makeText(
 
								this, 
								getString(
										R.string.unable_to_set_live_stream, 
										getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG)
								.show();
					} else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Can't set ringtone on non-phone device
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The work runs in SetRingtoneService; its outcome comes back as a
						// RINGTONE_SET or ERROR broadcast, which onStart registers
						// setRingtoneReceiver for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist name is passed as the audio folder, the same prefix
						// onPrepareDialog puts before asset URIs.
						intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.AUDIO_FOLDER", playlist.getName());
						intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
 
					this, 
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file; maxAge is in
	 * milliseconds, and onCreate and onRestart pass 24 * 60 * 60 * 1000 = 86,400,000 (one day) or
	 * 0. The result arrives later as a playlist manager broadcast to playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.action.LOAD", 
				null, this, Audio131541_PlaylistManager.class);
 
		intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", "Audio131541_playlist.json");
		intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}	
	
 
	/**
	 * Sets up the list adapter and restores the list position.
	 */
	void restoreListState(ListView v) {
		if (v != null) {
			// The first call creates the adapter; later calls keep the adapter and swap only its
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, 
						playlist, 
						R.layout.audio_list_row_audio131541));
 
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own private file; listIndex and listTop are
			// written by saveListPosition, with 0 and 0 (top of the list) when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay starts track 0 only when the service is idle, or active on a different
			// playlist, so a track already playing from this playlist is not restarted. The flag
			// is cleared either way, so the check runs once.
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());	
				if (audioService.isIdle() ||
						(audioService.isActive() && !playingCurrent)) {
					playTrackAt(0);
				}
				pendingAutoPlay = false;
			}

			// Called on every restore; startCacheSync itself ignores the call until the playlist
			// and the cache service both exist and no sync runs.
			startCacheSync();
		}
	}

	/**
	 * Starts the cache sync once the playlist and the cache service are both present; onStop
	 * cancels it.
	 */
	final void startCacheSync() {
		// Requires no running task, a playlist and a bound cache service; the task gets its back
		// reference before execute so it is in place when the task starts.
		if (cacheSyncTask == null && playlist != null && audioCacheService != null) {
			cacheSyncTask = new PrimaryCacheSyncTask();
			cacheSyncTask.audio = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * Fills the track info fields for a live stream.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// The empty metadata is recognised by reference to StreamMetadata.empty(). Example: item
		// title "Radio" and current song "X" give "Radio", two line separators, then "X".
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamMetadata.getCurrentSong().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + streamMetadata.getCurrentSong();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline (any nonzero
			// status counts as online), current and unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(streamMetadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, streamMetadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared for streams, so onPrepareDialog hides those
		// sections even if a previous track had filled them.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
 
	/**
	 * Posts the track info to be shown.
	 */
	void showTrackInfo(final AudioItem item, final StreamMetadata streamMetadata) {
		// Clearing the task and the pending item marks the fetch as finished, so it is neither
		// cancelled in onDestroy nor saved to the bundle again.
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			// Posting runs the display on the handler's thread whichever thread calls this method.
			handler.post(new ShowTrackInfoRunnable(this, item, streamMetadata));
		}
	}

	/**
	 * False when the cache service is not bound, as after onStop, or the URI is null or empty;
	 * otherwise true only if the file at the cache's path for that URI exists.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the playlist to the audio service, keeping the service's current track selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service does not already hold the activity's playlist and holds a
				// different playlist from newPlaylist, the method returns at once and the service
				// keeps its own playlist untouched.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if its item matches the service's
					// current item; otherwise the current item is looked up in newPlaylist by
					// item, then by URI. Example: service at index 3, current item now at index 5
					// of newPlaylist, gives index 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied so the new playlist reflects whether the service is
				// playing; when the service has no playlist this step is skipped and newPlaylist
				// is handed over as it is.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.update();
		}
	}
	
 
	
	/**
	 * True only for a non-null URI that differs from lastBadHtml; a null URI returns false, so
	 * onPrepareDialog shows the stream without fetching metadata.
	 */
	boolean isNewBadHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

    void updatePlayPauseButtons(boolean playing) {
        /*
        Show the pause button while playing the current playlist, else the play button.
        */
        boolean playingCurrentPl = playing && isPlayingCurrentPlaylist();
 
        // Buttons are looked up once and cached in fields; a missing view leaves the field null
        // and the next call looks again.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingCurrentPl) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingCurrentPl) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
	
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		// Show visual indicator that shuffle mode is on
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// SEQUENTIAL and any mode other than SHUFFLE show the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * With SHUFFLE the activity's playlist is always reshuffled. The service's playlist is
	 * reshuffled separately only when its tracks differ from the activity's.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toastMessage) {
		Playlist p;
		if (playlist != null) {
			// The activity's playlist is updated first, so the hasSameTracks check below compares
			// against its new order.
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				boolean playListDifferent = true;
				if (playlist != null) {
					// When the service holds the same tracks as the activity, its playlist keeps
					// its current order; only a different track set is shuffled here. With no
					// activity playlist the service's list always counts as different.
					playListDifferent = !p.hasSameTracks(playlist);
				}
				if (playListDifferent) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// Stored under PLAYLIST_MODE in the named preferences file that getShuffleMode reads;
		// commit writes synchronously, so the next getShuffleMode call, such as from
		// onPrepareOptionsMenu or a second tap, sees the new value.
		SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", shuffleMode.name());
				ed.commit();
			}
		}
 
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		// Show visual indicator of the repeat mode
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, updates the indicator, then stores it
	 * under REPEAT_MODE for getRepeatMode, the same way setShuffleMode stores the play order.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
 
		// A null or empty message, as from the options menu items, changes the mode silently.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
 
	/**
	 * Null or empty text shows nothing and leaves the shared toast unchanged.
	 */
	private void showToast(String txt) {
		if (txt != null && txt.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(txt);
				toast.show();
			}
		}
	}
	
    /**
     * Plays the track at the given index.
     * @param trackIndex The index of the track in the playlist.
     */
    void playTrackAt(int trackIndex) {
    	if (playlist != null) {
			// The current index is set before the service gets the playlist, so the service sees
			// the new selection.
			playlist.setCurrentIndex(trackIndex);
		}
    	// Precondition: a list adapter must be set, which restoreListState does; the item is taken
    	// from the adapter, while the index sent to the service is the same trackIndex.
    	AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    	if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.update();
				// Auto resume is turned off before the explicit play request is sent.
				audioService.setAutoResume(false);
				// Starting the service with the play action carries the track index; starting it,
				// not only binding, lets playback continue after the activity unbinds in onStop.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar set the title from
				// the service's now-playing text.
				trackTitleView = null;
				// If not bound yet, the same intent is used to bind, and bindRequested keeps
				// onStart from binding again; when already bound the seek bar is refreshed at
				// once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(
							intent, 
							audioServiceConnection, 
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
    }

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException. The context menu only passes these three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String s;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return s;
	}
	
	/**
	 * Both time setters look the view up once, cache it, and ignore the text when the view is
	 * missing.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Audio131541_PlaylistManager.class);

		// The playlist is built without tracks, unlike in onCreate; it carries the name, mode,
		// orders and owner, and the intent carries the resource array ids the manager uses to fill
		// it.
		Playlist newPlaylist = new PlaylistBuilder(this)
					.setName("Audio131541/playlist_554784_495624_131541")
					.setMode(PlaylistMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
		// A null build result shows a toast and falls back to restoring the list with the current
		// playlist.
		if (newPlaylist != null) {
			// The playlist is handed over through the static setter before the service starts, so
			// the manager already has it when the EXPAND intent arrives.
			Audio131541_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio131541_track_files);
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio131541_track_titles);
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio131541_track_descriptions);
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio131541_track_types);
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", 
					"Audio131541_playlist.json");
			// Asks the manager to write the playlist file once expanding finishes.
			intent.putExtra(
					"com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			// The spinner stays until hideRefreshing is called, which onStop always does.
			showRefreshing();
		} else {
			Toast.makeText(
					this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is stored as well as shown, so onSaveInstanceState can keep the title across
		// recreation.
		statusText = title;
		if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
	}
	
	/**
	 * The preferences value wins, with OFF when the key is missing; RepeatMode.valueOf throws
	 * IllegalArgumentException for a stored name that matches no constant. The playlist, service
	 * and OFF fallbacks are only reached when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the play order: PLAYLIST_MODE with SEQUENTIAL as the
	 * default, and the fallbacks only when the preferences object is null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder newShuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			newShuffleMode = PlayOrder.valueOf(
					prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (newShuffleMode == null) {
			if (playlist != null) {
				newShuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				newShuffleMode = audioService.getPlayOrder();
			} else {
				newShuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return newShuffleMode;
	}

    /**
     * Save list position for configuration change or switching activities
     */
	private void saveListPosition() {
        // Index of the first visible row and the pixel offset of its top edge; restoreListState
        // passes both to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset is saved as 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    // The playback state and current track index are also stored, and only when a
                    // playlist exists.
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

	/**
	 * False when there is no service or no playlist. The check uses isSamePlaylist, not identity.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean isPlayingCurrent = false;
		if (audioService != null && playlist != null) {
			isPlayingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());			
		}
		return isPlayingCurrent;
	}
	
	/**
	 * PHONE_TYPE_NONE means no telephony; a null TelephonyManager is treated as a phone, so the
	 * ringtone item stays offered.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager teleMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return teleMan == null || teleMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Picks the share text in order: the prepared service's now-playing text (skipping the
	 * no_track text) with the track URI if the item allows it, else the selected playlist item via
	 * buildTrackLabel, else the app title. Example: service not prepared and no current index
	 * gives listening_to around the app title.
	 */
	private Intent createShareIntent() {
		String message = "";
		AudioItem ai = null;
		if (audioService != null && audioService.isPrepared()) {
			// Share now playing
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			ai = audioService.getCurrentItem();
			if (ai != null && ai.shouldShareUri()) {
				// Append the track's URI
				if (message.length() > 0) message += " ";
				message += ai.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Share currently selected item
			message = buildTrackLabel(playlist.getCurrentItem());
		}
		if (message.length() == 0) {            
            message = getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeId));
        }
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
	}
	
	/**
	 * The options menu may not exist yet, as in onCreate; the flag then makes onCreateOptionsMenu
	 * show the spinner once the refresh item is found.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);				
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}

	/**
	 * Clears both the spinner and the pending request, so a spinner asked for before the menu
	 * existed is not shown later.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}

	/**
	 * Does nothing before the time view has been looked up; otherwise it stops the timer and
	 * forces the time visible, so it never stays hidden in the off phase of a blink.
	 */
	void stopTimeBlinking() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void startTimeBlinking() {
		if (timeBlinker != null) {
			timeBlinker.startBlinking();
		}
	}

	/**
	 * The seek bar is looked up again on every call, as onStop clears it. It is enabled only while
	 * the service plays this activity's playlist; otherwise it is disabled and the rest is
	 * skipped.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is only refreshed from the service when the cached view was
					// cleared, as playTrackAt and onStop do.
					if (trackTitleView == null) {
						// Update status message
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Update the progress bar
					int pos = audioService.getCurrentPosition();
					// -1 for the position or the duration shows "0:00".
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormat.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					// Update the time marker text
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// Start updating
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every update, and the buttons follow the
				// service's playing state.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes through the static setter before the SAVE intent, the same order
	 * expandPlaylist uses, so the manager writes the current playlist to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Audio131541_PlaylistManager.class);

		intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", "Audio131541_playlist.json");
		Audio131541_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}
	
	@Override
	public void onClick(View v) {
        if (v != null) {
            Intent intent;
 
            int viewId = v.getId();
            if (viewId == R.id.play) {
            	if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.update();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current track, or index 0 when there is no playlist;
					// PLAYER_TYPE is always 0 here.
					intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
            } else if (viewId == R.id.pause) {
            	if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
            } else if (viewId == R.id.stop) {
            	if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
            } else if (viewId == R.id.prev) {
            	// When this playlist is playing, isPlayingCurrentPlaylist also proves audioService
            	// is non-null, and the service moves the track; otherwise only the selection moves
            	// locally and the list is redrawn.
            	if (isPlayingCurrentPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
            } else if (viewId == R.id.next) {
            	if (isPlayingCurrentPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveNext(NextTrigger.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL turns shuffle off, so the button toggles between
                // two states.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(
                            PlayOrder.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(
                            PlayOrder.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
 
            } else if (viewId == R.id.indicator_repeat_box) {
 
                RepeatMode nextMode;
 
                RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast naming the new mode.
                switch (repeatMode) {
                case OFF:
                    nextMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(
                            nextMode, 
                            getString(R.string.repeating_current_song));
                    break;
 
                case ONE_TRACK:
                    nextMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(
                            nextMode, 
                            getString(R.string.repeating_all_songs));
                    break;
 
                case ALL_TRACKS:
                    nextMode = RepeatMode.OFF;
                    setRepeatMode(
                            nextMode, 
                            getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
	}
	
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
        int itemId = item.getItemId();
 
        Playlist playlist;
        AudioItem audioItem;
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
            case 14:
            	// Play the selected item
				playTrackAt(position);
                break;

            case 15:
				playTrackAt(position);
                break;
 
            // Pause and stop only act when the row is the current track of the playlist the
            // service is playing; otherwise nothing happens.
            case 16:
                // Pause the current item
            	playlist = this.playlist;
            	boolean playingCurrentPl = false;
            	if (audioService != null && playlist != null) {
					playingCurrentPl = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				}
            	if (playingCurrentPl) {
            		audioService.update();
            		audioService.setAutoResume(false);
            		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            		startService(intent);
            	}
                break;

            case 17:
                // Stop the current item
            	playlist = this.playlist;
            	playingCurrentPl = false;
            	if (audioService != null && playlist != null) {
            		playingCurrentPl = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            	}
            	if (playingCurrentPl) {
            		audioService.update();
            		audioService.setAutoResume(false);
            		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
				}
            	break;

            case 6:
            	playlist = this.playlist;
            	if (playlist != null) {
            		audioItem = playlist.getItem(position);
            		if (audioItem != null) {
            			audioItem.getTrackType().isLiveStream();
        				// The item is parked in pendingTrackInfoItem; showing the progress dialog
        				// runs onPrepareDialog, which starts the matching info task for it.
        				pendingTrackInfoItem = audioItem;
        				showDialog(DIALOG_GET_TRACK_INFO);
				}
            	}
                break;

            case 11:
                // Download the file
            	playlist = this.playlist;
            	if (playlist != null) {
					audioItem = playlist.getItem(position);
					// Groups 11 and 12 only download items that are downloadable and not live
					// streams. With a bound cache service the request goes straight to it;
					// otherwise a DOWNLOAD intent starts the cache service, with AUTOPLAY true for
					// group 11 and false for group 12.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DOWNLOAD", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
            	}
                break;

            case 12:
                // Download the file in the background
            	playlist = this.playlist;
            	if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DOWNLOAD", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
                break;
 
            case 13:
            	playlist = this.playlist;
            	// Cancelling needs a bound cache service; without one this choice does nothing.
            	if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				} 
				break;
 
            case 18:
                // Restart the (cached) file
            	playlist = this.playlist;
            	if (audioService != null && playlist != null) {
            		// Restart rewinds the service when this row is playing and resets the cached
            		// progress to 0 when the cache service is bound; the list is redrawn only when
            		// one of these happened.
            		playingCurrentPl = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            		boolean restart = false;
            		if (playingCurrentPl) {
            			audioService.update();
            			audioService.setAutoResume(false);
            			audioService.seekTo(0);
            			if (audioCacheService != null) {
    						audioCacheService.setProgress(playlist.getTrackUri(position), 0);
    					}
    					restart = true;
            		} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						restart = true;
					}

					if (restart) {
						// Update list
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                                adapter.notifyDataSetChanged();
                        }
                    }
				}
                break;

            case 19:
                // Delete the cached file
            	playlist = this.playlist;
            	if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// With no bound cache service, deletion is sent as a DELETE intent that
						// starts the cache service.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DELETE", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
                break;
 
            case 4:
                if (shareContextEnabled) {
					playlist = this.playlist;
					Intent sendIntent;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Shares the text of the long-pressed item, not the playing one;
							// toasts are shown when the playlist or item is missing.
							String msg = buildTrackLabel(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, 
										ThemeUtils.getAppTitle(this, themeId));
							}
							sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
                			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(
								this, 
								R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
                			sendIntent = null;
						}
					} else {
						Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
						sendIntent = null;
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
                break;
 
            case 1:
                // Each ringtone group is ignored when its flag is off, even though the menu item
                // was already built.
                if (ringtoneMenuEnabled) {
					setRingtoneAt(
							position, 
							RingtoneManager.TYPE_RINGTONE);
				}
                break;
 
            case 2:
                if (notificationMenuEnabled) {
					setRingtoneAt(
							position, 
							RingtoneManager.TYPE_NOTIFICATION);
				}
                break;
 
            case 3:
                if (alarmMenuEnabled) {
					setRingtoneAt(
							position, 
							RingtoneManager.TYPE_ALARM);
				}
                break;
 
            default:
            	handled = super.onContextItemSelected(item);
            }
        } else {
        	// An item id of -1 carries no row, so it goes straight to the superclass.
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
 
		// The controls layout is inflated into the stub; View.NO_ID keeps the inflated layout's
		// own id. When inflate returns null the stub is hidden instead.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the id from the inflated view's own layout.
			viewStub.setInflatedId(View.NO_ID);
            View v = viewStub.inflate();
            if (v != null) {
    			TextView textView = (TextView)v.findViewById(R.id.track_title); 
    			if (textView != null) {
    				// A color string that ColorUtils rejects with IllegalArgumentException leaves
    				// the layout's text color in place.
    				try {
    					textView.setTextColor(ColorUtils.parseColor("#bebebe"));
    				} catch (IllegalArgumentException e) {
    					// Ignore
    				}
    			}
            } else {
            	viewStub.setVisibility(View.GONE);
            }
		}
        
		if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
		if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
 
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
 
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
 
		// The theme is resolved only when themeId is still -1.
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.setupActionBar(actionBar, false, sActionBarHelper.getActionBarStyle(this, "list"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		// Registering the list for a context menu makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageUtils.loadImage(
					backgroundImage, 
					getResources(), 
					R.drawable.audio131541_background_image);
		}

		v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}

		// needLoadTrackInfo records a fetch that was pending when the state was saved; with it, or
		// with the dialog showing, the playlist is loaded with a max age of 0 instead of one day.
		boolean needLoadTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// Reads back the keys onSaveInstanceState wrote, including the "LastBad7Html" key
			// spelled the same way there.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				needLoadTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		// When the manager is neither loading nor expanding, an expandable playlist is requested
		// by loadPlaylist and a fixed one is built here and shown at once. While the manager is
		// busy, no playlist is built here; expandable is worked out only on a fresh start, and the
		// spinner is shown if an expand is running.
		if (!Audio131541_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = 
					Playlist.isExpandable(
							this, 
							R.array.Audio131541_track_types,
							R.array.Audio131541_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
				long maxAge = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || needLoadTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio131541/playlist_554784_495624_131541")
						.addTracks(
								this, 
								R.array.Audio131541_track_files, 
								R.array.Audio131541_track_titles, 
								R.array.Audio131541_track_descriptions, 
								R.array.Audio131541_track_types)
						.setMode(PlaylistMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				restoreListState(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio131541_track_types,
						R.array.Audio131541_track_files);
				needRefresh = playlistExpandable;
			}
			if (Audio131541_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);							
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActivityHelper.init(this);
 
		// The current rotation is stored in lastRotation when a display is returned.
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(
		ContextMenu menu, 
		View view, 
		ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The position is checked against the playlist with listOffset added, but each menu item
        // stores the raw row; onContextItemSelected adds the offset again. An invalid position
        // leaves the menu with no header and no items.
        int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
 
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists, while the ringtone,
				// notification, alarm and share items are added whenever the position is valid.
				menu.add(
						6, 
						info.position, 
						0, 
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also needs a phone device, matching the check in setRingtoneAt.
			if (ringtoneMenuEnabled && isPhoneDevice()) {
				menu.add(
						1, 
						info.position, 
						0, 
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(
						2, 
						info.position, 
						0, 
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(
						3, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(
						4, 
						info.position, 
						0, 
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			AlertDialog.Builder builder;
			// The view is kept in trackInfoView, since the dialog is built once and
			// onPrepareDialog refills the same view each time it is shown.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PrimaryDialogDismissListener(this));
			builder.setOnCancelListener(new PrimaryTrackInfoCancelListener(this));
			dialog = builder.create();
			break;

		// An indeterminate progress dialog shown while an info task runs; its cancel listener gets
		// this activity.
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PrimaryLoadCancelListener(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = 
                        (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                	shareActionProvider.setShareHistoryFileName("share_history.xml");
	                shareActionProvider.setShareIntent(createShareIntent());
                }
            }
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefresh is set, and a spinner request made
		// earlier is applied to it at once.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showRefreshing(); // depends on refreshMenuItem
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		// cancel(true) may interrupt a running task, and clearing the fields keeps nothing
		// pointing at it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;
		// Both drawables are removed from the background image and the field is cleared.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Negative indexes are ignored; any other index starts playback of that track.
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
		// Deal with button taps
		case R.id.stop:
			if (audioService != null) {
				AudioService service = audioService;
				intent = new Intent(service.getStopAction(), null, this, service.getClass()); 
				startService(intent);
			}
			handled = true;
			break;

        case R.id.refresh:
        	saveListPosition();
			expandPlaylist();
            handled = true;
            break;

		case R.id.share:
			intent = createShareIntent(); 
			startActivity(intent);
            handled = true;
			break;

		// The shuffle items leave handled false, so after the mode changes the item is still
		// passed to ThemeUtils and then the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// The repeat items only take effect, and only count as handled, when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
	            handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
	            handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            handled = true;
			}
			break;

		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		return handled 
				|| ThemeUtils.handleOptionsItem(this, item) 
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		// The list position is saved on every pause, so restoreListState can return to it later.
		saveListPosition();
		configChangePending = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The dialog is filled only while showingTrackInfo is set. Title, artist, album, year,
		// stream info and description are each shown only when their text is non-empty, and a
		// missing title shows track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View infoHeading; 
				View infoLine;
				TextView infoTextView;
	            
				infoHeading = trackInfoView.findViewById(R.id.artist_heading);
	            infoLine = trackInfoView.findViewById(R.id.artist_line);
				infoTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.VISIBLE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.VISIBLE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setText(trackInfoArtist);
	                    infoTextView.setVisibility(View.VISIBLE);
	                }
				} else {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.GONE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.GONE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setVisibility(View.GONE);
	                }
				}
				
				infoHeading = trackInfoView.findViewById(R.id.album_heading);
	            infoLine = trackInfoView.findViewById(R.id.album_line);
				infoTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.VISIBLE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.VISIBLE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setText(trackInfoAlbum);
	                    infoTextView.setVisibility(View.VISIBLE);
	                }
				} else {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.GONE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.GONE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setVisibility(View.GONE);
	                }
				}
				
				infoHeading = trackInfoView.findViewById(R.id.year_heading);
	            infoLine = trackInfoView.findViewById(R.id.year_line);
				infoTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.VISIBLE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.VISIBLE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setText(trackInfoYear);
	                    infoTextView.setVisibility(View.VISIBLE);
	                }
				} else {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.GONE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.GONE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setVisibility(View.GONE);
	                }
				}
				
				infoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
				infoTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.VISIBLE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.VISIBLE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setText(trackInfoShoutcast);
	                    infoTextView.setVisibility(View.VISIBLE);
	                }
				} else {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.GONE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.GONE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setVisibility(View.GONE);
	                }
				}
				
				infoHeading = trackInfoView.findViewById(R.id.description_heading);
	            infoLine = trackInfoView.findViewById(R.id.description_line);
				infoTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.VISIBLE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.VISIBLE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setText(trackInfoDescription);
	                    infoTextView.setVisibility(View.VISIBLE);
						ScrollView infoScrollView = 
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (infoScrollView != null) {
							// The scroll runnable is posted rather than run at once, so it runs
							// after this method has set the description text.
							infoScrollView.post(new PrimaryScrollRunnable(this, infoScrollView));
						}
	                }
				} else {
					if (infoHeading != null) {
						infoHeading.setVisibility(View.GONE);
					}
					if (infoLine != null) {
						infoLine.setVisibility(View.GONE);
					}
	                if (infoTextView != null) {
	                    infoTextView.setVisibility(View.GONE);
	                }
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams whose URI matches lastBadHtml skip the fetch and show empty
				// metadata; other live streams start a LiveInfoTask on their URI.
				if (item.getTrackType().isLiveStream()) {
					if (isNewBadHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						PrimaryTrackLoadListener callback = new PrimaryTrackLoadListener(this, item);
						LiveInfoTask task = new LiveInfoTask(callback);
						this.trackInfoTask = task; // For cancellation
						task.execute(item.getUri());
					} else {
						// Show track info without stream metadata
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					// Not live: asset or remote audio file
					pendingTrackInfoItem = item;
					PrimaryTrackInfoCallback callback = new PrimaryTrackInfoCallback(this, item);
					// Assets are read through an AssetFileDescriptor; other non-live tracks are
					// fetched by URI with a RemoteInfoTask. Each task is stored in trackInfoTask
					// before execute so onDestroy can cancel it.
					if (item.isAsset()) {
						// Asset file
						AssetInfoTask task = new AssetInfoTask(callback);
						this.trackInfoTask = task; // For cancellation
						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getName() : null;
							// Example: folder "audio" and URI "a.mp3" give the asset path
							// "audio/a.mp3". A null or empty folder, as while the playlist still
							// loads, leaves the URI as is.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new PrimaryBasicTrackInfoRunnable(this, item));
							}
						}
					} else {
						// Remote file
						RemoteInfoTask task = new RemoteInfoTask(callback);
						this.trackInfoTask = task; // For cancellation
						task.execute(item.getUri());
					}
				}
			} else {
				// No pending item, as after recreation without one, posts the error runnable.
				if (handler != null) {
					handler.post(new PrimaryTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = 
				menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu sub = shuffleModeMenu.getSubMenu();
			if (sub != null) {
				int id;
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				MenuItem subItem = sub.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu sub = repeatModeMenu.getSubMenu();
			if (sub != null) {
				int id;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
				}
				MenuItem subItem = sub.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded: EXPANDED expands again, SAVED loads with a
		// one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio131541_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it, after the adapter may have been
		// set.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set before the default result is returned; onPause clears it.
		configChangePending = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save list view state
		super.onSaveInstanceState(outState);
		// The list state is saved both in the field and in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the bundle
		// keeps no offset and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// The audio service is bound only when no bind is active or pending; the START intent
		// carries PLAYER_TYPE 0.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.valnedex.LaguSinetronIndiaRanveerIshani.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.PLAYER_TYPE", 0);
			bindService(
					intent, 
					audioServiceConnection, 
					Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop always unbinds it and clears
		// audioCacheService.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
				Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only when its field is null, so a start after
		// onStop, which clears the fields, registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.STATE_CHANGED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.POSITION_CHANGED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.TRACK_CHANGED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio131541_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio131541_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio131541.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio131541_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar up to date with the service's state; when the service is not
		// connected yet it only disables the bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		boolean saving = Audio131541_PlaylistManager.isSavingOrExpanding(this);
		if (playlistExpandable && !saving) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbind service, also when a requested bind has not connected yet
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(audioCacheConnection);
		audioCacheService = null;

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

		// The cached views are cleared so the next lookups find them again, and the refresh
		// spinner is hidden before the lifecycle helper runs.
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
