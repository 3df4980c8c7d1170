/*
 * Each work Intent is handled in turn on the service's single worker thread. LOAD reads a saved
 * playlist file and judges its age, EXPAND appends tracks from four string-array resources to the
 * current playlist, and SAVE writes the current playlist to a file. Every stage change goes
 * through setStatus, which keeps the status both in a field, used for broadcast extras, and in a
 * private SharedPreferences file that the static getStatus helpers read. A CANCEL is caught in
 * onStartCommand on the main thread and only raises flags, which the worker checks between its
 * steps. Outcomes reach listeners as broadcasts carrying a filename, a playlist ID or a status
 * name.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service for loading, expanding and saving playlists on a worker thread.
 * <p>
 * Expanding a playlist also can result in it being saved to a file after
 * expansion has finished.
 * <p>
 * The current {@link Playlist} is not passed in an {@link Intent}; it is kept
 * in a static variable that is accessed via {@link #getCurrentPlaylist()} and
 * {@link #setCurrentPlaylist(Playlist)}.
 */
public class Audio117889_PlaylistManager extends IntentService {

   // The static instance of Playlist is shared by all threads!
   private static Playlist currentPlaylist;
   
   /**
    * These fields are written by the worker thread in onHandleIntent and by the main thread in
    * onStartCommand and onDestroy, so volatile makes each write visible to the other thread.
    * playlistFile holds the last reader or writer created; it is replaced on every load or save
    * and never cleared.
    */
   private volatile PlaylistFile playlistFile;
   /**
    * Holds the builder from the most recent EXPAND handled by this instance; it is not cleared
    * afterwards, so the cancellation checks in LOAD also look at it.
    */
   private volatile PlaylistBuilder playlistBuilder;
   /**
    * Set only in onStartCommand and never reset, so after one CANCEL it stays true for the rest of
    * this service instance's life.
    */
   private volatile boolean cancelRequested;
   /**
    * In-memory copy of the last status passed to setStatus; broadcastError and the
    * PLAYLIST_NOT_LOADED broadcast read it, so it must be set before they run.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
   /**
    * LOAD and EXPAND store into the static field just before their success broadcast, so a
    * receiver calling this gets the new playlist; there is no locking around it.
    */
   static Playlist getCurrentPlaylist() { return currentPlaylist; }
   static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
   
   /**
    * Reads the persisted status, so any caller with a ContextWrapper can query it without a
    * service instance. The preference file name and the STATUS key must match those in setStatus;
    * before anything is stored, UNKNOWN is returned. setStatus stores name(), which valueOf turns
    * back into the same constant.
    */
   static PlaylistStatus getStatus(ContextWrapper context) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      
      SharedPreferences prefs = context.getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager", ContextWrapper.MODE_PRIVATE);
      if (prefs != null && prefs.contains("STATUS")) {
         status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      
      return status;
   }

   static boolean isExpanding(ContextWrapper context) {
      return getStatus(context) == PlaylistStatus.EXPANDING;
   }
   
   /**
    * Each helper does its own preference read; the worker thread can move the status on right
    * after it returns.
    */
   static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
   }
   
   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = getStatus(context);
      return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
   }
   
   /**
    * The name passed to IntentService labels its worker thread.
    */
   public Audio117889_PlaylistManager() {
      super("Audio117889_PlaylistManager");
   }
   
   @Override
   protected void onHandleIntent(Intent workIntent) {
      if (workIntent != null) {
         final String action = workIntent.getAction();  

         // Actions must carry this class's own prefix, while the extra keys below use a prefix
         // that does not include the class name.
         if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.action.LOAD".equals(action)) {
            // Load playlist
            setStatus(PlaylistStatus.LOADING);
            
            String filename = workIntent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
            // Default maximum age is one day
            long maxAge = workIntent.getLongExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            
            // A null or empty filename skips loading and ends as ERROR_LOADING; when the name is
            // null the ERROR broadcast has no FILENAME extra.
            if ((filename != null) && !"".equals(filename)) {
               // A maxAge of zero or less turns off the age test in loadPlaylist, so any saved
               // file counts as fresh.
               Playlist playlist = loadPlaylist(filename, maxAge);

               // A CANCEL can arrive while loadPlaylist runs, so cancellation is checked afterwards
               // through the flag and through both task objects.
               if (!cancelRequested && 
                   !((playlistFile != null) && playlistFile.isCancelled()) && 
                   !((playlistBuilder != null) && playlistBuilder.isCancelled())) {
                  // Broadcast success
                  if (playlist != null) {
   
                     // Notify listeners that file loaded successfully
                     if (playlist != null) {
                        // setCurrentPlaylist runs before sendBroadcast, so listeners reacting to
                        // PLAYLIST_LOADED find the new playlist through getCurrentPlaylist; the
                        // stored status is FRESH at this point.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
   
                        // Store playlist instead of passing it in the Intent
                        
                        Audio117889_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                     }
                  }
                  else {
                     // Notify listeners that file was not loaded successfully
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, also
                     // when PlaylistFile reports a failure without throwing.
                     broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS", status.name());
                     broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
                     sendBroadcast(broadcastIntent);
                  }
               }
               else {
                  // Cancelled
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  // CANCELLED_LOADING replaces whatever loadPlaylist stored, so the ERROR
                  // broadcast reports the cancellation even if the file had already been read as
                  // FRESH or STALE.
                  broadcastError(filename, null);
               }
            }
            else {
               // No filename
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.action.EXPAND".equals(action)) {
            // Load tracks from XML resources
            setStatus(PlaylistStatus.EXPANDING);
            
            Playlist playlist = null;
            Playlist expandedPlaylist = null;
            Resources resources = null;
            String filename = null;
            boolean saveAfterExpanding = false;
            
            // EXPAND works on whatever was last stored through setCurrentPlaylist; with nothing
            // stored it fails at once with an ERROR broadcast carrying neither filename nor
            // playlist ID.
            playlist = getCurrentPlaylist();
            if (playlist == null) {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
            else {
               // The ID is taken now so the later error broadcasts can name the playlist even when
               // expansion produced nothing.
               String id = playlist.getId();
               
               // Retrieve resource IDs, filename and saveAfterExpanding flag from Intent
               int filesResId = workIntent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILES_RES_ID", 0);
               // All four IDs must be supplied: a missing extra leaves 0, which names no resource,
               // and getStringArray then throws Resources.NotFoundException.
               int titlesResId = workIntent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descsResId = workIntent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int typesResId = workIntent.getIntExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               
               filename = workIntent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
               // The save flag is read only for a non-empty name; savePlaylist repeats the null
               // and empty checks, so a missing name ends in ERROR_SAVING rather than a write.
               if (!"".equals(filename)) {
                  saveAfterExpanding = workIntent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
               }
               
               // A CANCEL already seen skips the build entirely; the closing else-if on
               // cancelRequested then stops a second ERROR broadcast from following this one.
               if (cancelRequested) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.getId());
               } else {
                  if (playlist != null) {
                     resources = getResources();
                     if (resources != null) {
                        
                        // The builder is stored in the field before any work so onStartCommand and
                        // onDestroy can cancel it while build runs.
                        playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getName());
                        if (playlistBuilder != null) {
                           
                           // Expand the playlist
                           String[] files = resources.getStringArray(filesResId);
                           String[] titles = resources.getStringArray(titlesResId);
                           String[] descriptions = resources.getStringArray(descsResId);
                           String[] types = resources.getStringArray(typesResId);
   
                           // Existing tracks go in first and resource tracks after them, so the
                           // new entries are appended behind the original order; the builder was
                           // created with the source playlist's ID and name.
                           expandedPlaylist = playlistBuilder
                               .addTracks(playlist.getTracks())
                               .addTracks(files, titles, descriptions, types)
                               .build();
                        }
                     }
                  }
               }
               
               // The builder is checked after build returns, because a CANCEL arriving mid-build
               // cancels it from the main thread; in that case the current playlist is left
               // unchanged.
               if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, id);
               }
               else if (expandedPlaylist != null) {
                  setStatus(PlaylistStatus.EXPANDED);
                  
                  // Broadcast success
                  if (expandedPlaylist != null) {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                     // Store playlist instead of passing it in the Intent
                     setCurrentPlaylist(expandedPlaylist);
                     
                     // Only the ID travels in the broadcast; receivers fetch the playlist itself
                     // with getCurrentPlaylist.
                     broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                     sendBroadcast(broadcastIntent);
                  }

                  // Saving runs after the EXPANDED broadcast, moving the status on to SAVING and
                  // then SAVED or ERROR_SAVING.
                  if (saveAfterExpanding) {
                     savePlaylist(expandedPlaylist, filename);
                  }
               } else if (!cancelRequested) {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, id);
               }
            }
         }  else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.action.SAVE".equals(action)) {
	   		   // Save playlist
	           setStatus(PlaylistStatus.SAVING);
	            
	           // SAVE writes whatever is current; with no current playlist or no filename,
	           // savePlaylist sets ERROR_SAVING and sends an ERROR broadcast.
	           String filename = workIntent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME");
	           savePlaylist(getCurrentPlaylist(), filename);

            // Cancel
         } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.action.CANCEL".equals(action)) {
            // Nothing to do
         }
      }
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // onStartCommand runs on the main thread before the Intent is queued, so a CANCEL takes
      // effect while the worker is still busy with an earlier Intent instead of waiting behind it.
      if ((intent != null)
            && "com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         cancelRequested = true;
         
         if (playlistFile != null) {
            // The file task is marked through its state field; loadPlaylist and the LOAD branch
            // see it through isCancelled once readFromFile returns.
            playlistFile.state = TaskState.CANCELLED;
         }
         if (playlistBuilder != null) {
            playlistBuilder.cancel();
         }
         // stopSelf asks the service to stop; the CANCEL Intent is still passed to
         // super.onStartCommand and queued, and onHandleIntent does nothing with it.
         stopSelf();
      }

      return super.onStartCommand(intent, flags, startId);
   }
   
   @Override
   public void onDestroy() {
      // Cancel any ongoing processing

      // An ongoing save is not cancelled
      if (status != PlaylistStatus.SAVING) {
          // When status is SAVING the file task is left alone, so only a pending or running load
          // is marked cancelled here.
          if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
          }
      }
      
      // Cancel an ongoing expansion
      if ((playlistBuilder != null) &&
           (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
         playlistBuilder.cancel();
      }

      super.onDestroy();
   }

   /**
    * Extras are added only when non-null, so receivers must allow FILENAME and PLAYLIST_ID to be
    * absent; STATUS comes from the field, so callers set the status first.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.broadcast.ERROR");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.STATUS", status.name());
      if (fileName != null) {
         broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", fileName);
      }
      if (playlistId != null) {
         broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      sendBroadcast(broadcastIntent);
   }
   
   /**
    * commit writes synchronously, so the stored value is in place before the caller sends any
    * broadcast, and getStatus called from a receiver reads the new stage.
    */
   private void setStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      
      SharedPreferences prefs = getSharedPreferences("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager", MODE_PRIVATE); 
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("STATUS", newStatus.name());
            editor.commit();
         }
      }
      
   }
   
   /**
    * Returns a playlist only when the read succeeded and the file is fresh; for failed, stale or
    * missing files it returns null and leaves the reason in status. A cancelled read also returns
    * null but leaves LOADING for the caller to replace.
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      Playlist playlist = null;
      
      playlistFile = new PlaylistFile();
      if (playlistFile != null) {
         try {
            // Taken before readFromFile, so the time spent reading the file does not add to its age.
            long now = System.currentTimeMillis();
            playlistFile.readFromFile(this, filename);
            
            if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
               long fileAge = now - playlistFile.savedAtMillis;
               // With the default maxAge of 86,400,000 ms, a file saved 90,000,000 ms before now
               // is STALE and one saved 3,600,000 ms before is FRESH. A negative age, from a save
               // time later than now, also counts as STALE.
               if ( maxAge  > 0 && ((fileAge < 0) || (fileAge > maxAge))) {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = playlistFile.toPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            } else if (playlistFile.hasFailed()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }  catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so its catch must stay first to
            // report NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      
      return playlist;      
   }
   
   /**
    * A null playlist or a null or empty filename ends in ERROR_SAVING and an ERROR broadcast. A
    * new PlaylistFile built from the playlist replaces the field, so CANCEL and onDestroy then act
    * on this writer rather than the last reader.
    */
   private void savePlaylist(Playlist playlist, String filename) {
	      if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
	         setStatus(PlaylistStatus.SAVING);
	         
	         playlistFile = new PlaylistFile(playlist);
	         if (playlistFile != null) {
	            try {
	               playlistFile.writeToFile(this, filename);
	               // SAVED is stored before the PLAYLIST_SAVED broadcast, so a receiver reading
	               // getStatus sees the finished state.
	               setStatus(PlaylistStatus.SAVED);
	               Intent broadcastIntent = new Intent();
	               broadcastIntent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.Audio117889.PlaylistManager.broadcast.PLAYLIST_SAVED");
	               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	               broadcastIntent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistManager.extra.FILENAME", filename);
	               sendBroadcast(broadcastIntent);
	            } catch (IOException e) {
	               e.printStackTrace();
	               setStatus(PlaylistStatus.ERROR_SAVING);
	               broadcastError(filename, null);
	            }
	         }
	      } else {
	         setStatus(PlaylistStatus.ERROR_SAVING);
	         broadcastError(filename, null);
	      }
	   }
}
