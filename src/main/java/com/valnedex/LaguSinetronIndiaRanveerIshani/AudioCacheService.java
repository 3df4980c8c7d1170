/*
 * Runs an Android service that keeps a cache of downloaded audio files and answers CacheStore
 * queries by forwarding them to a delegate map. Start intents trigger downloads, deletions, saves
 * and loads, which are handed to the FileDownloader, AudioCacheSaver and AudioCacheLoader services
 * or to a background task. Three nested receivers, registered in onCreate, take those services'
 * broadcasts, update the shared cache and re-broadcast the results as AudioCache events. The
 * saving, loading, cachedFileName and pendingFileName fields link the steps: switching to another
 * cache file first saves the current one, and the load of the pending file starts only once the
 * saver reports back. onDestroy unregisters the receivers, saves the cache under cachedFileName
 * and then drops it.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
   private final Handler handler = new Handler();
   private FileDownloaderReceiver downloaderReceiver;
   private AudioCacheSaverReceiver saverReceiver;
   private AudioCacheLoaderReceiver loaderReceiver;
   /**
    * Delegate for every CacheStore call; it is null after onDestroy, which is why each forwarding
    * method checks for null, and the loader receiver replaces it with a new map when a load
    * finishes.
    */
   CacheStore cache;
   /**
    * Set while a save is in flight; savingFileName holds the file name the save was started for,
    * so saveCache skips a repeat save of that name and the saver receiver acts only on broadcasts
    * that carry it.
    */
   boolean saving;
   String savingFileName;
   /**
    * Set while a load is in flight; loadingFileName works the same way for loadCache and the
    * loader receiver.
    */
   boolean loading;
   String loadingFileName;
   /**
    * File the current cache was loaded from; it stays empty until the first LOADED broadcast, and
    * selectItem and onDestroy both read it.
    */
   String cachedFileName;
   /**
    * File to load once the save that is in flight ends, set by selectItem when it switches files.
    */
   String pendingFileName;
   /**
    * Only stored by setCacheListener; the delegate gets its own listener in onCreate and after
    * each load.
    */
   CacheListener cacheListener;

   /**
    * Empty names make the first selectItem call load its file directly instead of saving first.
    */
   public AudioCacheService() {
      this.cache = new AudioCacheMap();
      this.cachedFileName = "";
      this.pendingFileName = "";
   }

   /**
    * This and the following getters forward to the delegate; once cache is null they return false,
    * CacheItem.empty(), CacheState.NONE or an empty string instead of throwing.
    */
   @Override
   public final boolean hasItem(String key) {
      return this.cache != null?this.cache.hasItem(key):false;
   }

   @Override
   public final CacheItem getItem(String key) {
      return this.cache != null?this.cache.getItem(key):CacheItem.empty();
   }

   @Override
   public final boolean isAvailable(String key) {
      return this.cache != null?this.cache.isAvailable(key):false;
   }

   @Override
   public final CacheState getStatus(String key) {
      return this.cache != null?this.cache.getStatus(key):CacheState.NONE;
   }

   @Override
   public final String getCacheFolder() {
      return this.cache != null?this.cache.getCacheFolder():"";
   }

   @Override
   public final String getPath(String key) {
      return this.cache != null?this.cache.getPath(key):"";
   }

   @Override
   public final String getAlias(String key) {
      return this.cache != null?this.cache.getAlias(key):"";
   }

   @Override
   public final String generatePath(String key) {
      return this.cache != null?this.cache.generatePath(key):"";
   }

   @Override
   public final void setCacheListener(CacheListener listener) {
      this.cacheListener = listener;
   }

   /**
    * The setters from here on forward to the delegate and do nothing while cache is null.
    */
   @Override
   public final void setProgress(String key, int pct) {
      if(this.cache != null) {
         this.cache.setProgress(key, pct);
      }

   }

   @Override
   public final void setStatus(String key, int pct, CacheState status) {
      if(this.cache != null) {
         this.cache.setStatus(key, pct, status);
      }

   }

   @Override
   public final void setStatus(String key, CacheState status) {
      if(this.cache != null) {
         this.cache.setStatus(key, status);
      }

   }

   @Override
   public final void setPath(String key, String path) {
      if(this.cache != null) {
         this.cache.setPath(key, path);
      }

   }

   @Override
   public final void setDownloaded(String key, boolean downloaded) {
      if(this.cache != null) {
         this.cache.setDownloaded(key, downloaded);
      }

   }

   /**
    * A null cache or the AudioCacheMap.EMPTY sentinel is replaced with a new map before the
    * listener is attached, so the listener never lands on the shared sentinel.
    */
   @Override
   public void onCreate() {
      if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
         this.cache = new AudioCacheMap();
      }

      this.cache.setCacheListener(new CacheListenerImpl(this));
      IntentFilter filter;
      // Each receiver is built and registered only while its field is null, so the same receiver
      // is never registered twice.
      if(this.downloaderReceiver == null) {
         filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADING");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.ERROR");
         // The category is added next to the actions; every AudioCache broadcast sent by this
         // class also carries CATEGORY_DEFAULT.
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.downloaderReceiver = new FileDownloaderReceiver(this);
         if(this.downloaderReceiver != null) {
            this.registerAppReceiver(this.downloaderReceiver, filter);
         }
      }

      if(this.saverReceiver == null) {
         filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.SAVED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.CANCELLED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.saverReceiver = new AudioCacheSaverReceiver(this);
         if(this.saverReceiver != null) {
            this.registerAppReceiver(this.saverReceiver, filter);
            // The save state is reset only when the saver receiver is newly registered, so a stale
            // savingFileName cannot block the first save.
            this.saving = false;
            this.savingFileName = "";
         }
      }

      if(this.loaderReceiver == null) {
         filter = new IntentFilter("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.LOADED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.CANCELLED");
         filter.addAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.loaderReceiver = new AudioCacheLoaderReceiver(this);
         if(this.loaderReceiver != null) {
            this.registerAppReceiver(this.loaderReceiver, filter);
            // The load state is reset only when the loader receiver is newly registered, so a
            // stale loadingFileName cannot block the first load.
            this.loading = false;
            this.loadingFileName = "";
         }
      }

   }

   /**
    * On API 33 and later the receiver is registered as not exported, so other apps cannot reach
    * it. On Android 14, apps that target it must give an export flag for such receivers or
    * registration throws. Older versions have no such flag and use the two-argument form.
    */
   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         this.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(receiver, filter);
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      String action = intent.getAction();
      // START does nothing here; starting the service is enough to run onCreate and register the
      // receivers.
      if(!action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.START")) {
         if(action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the default cache file name, so a
            // bare SAVE_CACHE or LOAD_CACHE intent still names a file.
            if(fileName == null || fileName.length() == 0) {
               fileName = "com.valnedex.LaguSinetronIndiaRanveerIshani_cache.dat";
            }

            this.saveCache(fileName);
         } else if(action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if(fileName == null || fileName.length() == 0) {
               fileName = "com.valnedex.LaguSinetronIndiaRanveerIshani_cache.dat";
            }

            this.loadCache(fileName);
         } else if(action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.SET_ITEM")) {
            ;
         } else if(action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DOWNLOAD")) {
            // A missing FROM_URI extra gives null, which requestDownload rejects by returning
            // false; that result is not used here.
            String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", false);
            this.requestDownload(fromUri, overwrite, autoplay);
         } else if(action.equals("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.action.DELETE")) {
            // A missing FROM_URI gives null, which deleteItem rejects by returning false.
            String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            this.deleteItem(fromUri);
         }
      }

      // If the process is killed, the system does not restart the service unless start intents
      // are still pending.
      return START_NOT_STICKY;
   }

   @Override
   public void onDestroy() {
      // The receivers are unregistered before cache is set to null, so no later broadcast can
      // reach a receiver that reads service.cache.
      if(this.downloaderReceiver != null) {
         this.unregisterReceiver(this.downloaderReceiver);
         this.downloaderReceiver = null;
      }

      if(this.saverReceiver != null) {
         this.unregisterReceiver(this.saverReceiver);
         this.saverReceiver = null;
         this.saving = false;
         // Clearing savingFileName here means the save below always starts, even if a save of the
         // same name was in flight. With no file loaded, cachedFileName is empty and saveCache
         // does nothing.
         this.savingFileName = "";
      }

      if(this.loaderReceiver != null) {
         this.unregisterReceiver(this.loaderReceiver);
         this.loaderReceiver = null;
         this.loading = false;
         this.loadingFileName = "";
      }

      // The saver receiver is already gone at this point, so no SAVED broadcast is relayed and no
      // pending load starts for this save.
      this.saveCache(this.cachedFileName);
      if(this.cache != null) {
         this.cache.setCacheListener(null);
      }

      this.cache = null;
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Each bind gets a new ServiceBinder that wraps this service.
      return new ServiceBinder<>(this);
   }

   @Override
   public boolean onUnbind(Intent intent) {
      // Returning true makes the system call onRebind on later binds instead of onBind.
      return true;
   }

   /**
    * Switches the active cache file. Null or empty names are ignored. With no file loaded, the
    * file loads at once. With "a.dat" loaded, selecting "b.dat" stores "b.dat" as pending and
    * saves "a.dat"; the saver receiver then loads "b.dat" when it reports SAVED, CANCELLED or
    * ERROR for "a.dat". Selecting "a.dat" again clears any pending switch.
    */
   public final void selectItem(String fileName) {
      if(fileName != null && fileName.length() > 0) {
         boolean noFileLoaded = this.cachedFileName == null || this.cachedFileName.length() == 0;
         if(noFileLoaded) {
            this.loadCache(fileName);
         } else if(!fileName.equals(this.cachedFileName)) {
            // the current cache is saved first; the pending file is loaded once saving ends
            this.pendingFileName = fileName;
            this.saveCache(this.cachedFileName);
         } else {
            this.pendingFileName = "";
         }
      }

   }

   /**
    * Starts AudioCacheLoader for the file unless a load of the same name is in flight. Nothing
    * starts once cache is null, so no load begins after onDestroy. The loading fields are set
    * before the service starts, so the LOADED reply always finds loadingFileName in place.
    */
   final void loadCache(String fileName) {
      if(fileName != null && fileName.length() > 0 && this.cache != null) {
         if(!fileName.equals(this.loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
            this.loading = true;
            this.loadingFileName = fileName;
            this.startService(intent);
            // Loading the pending file directly fulfils the queued switch, so it is cleared and
            // not loaded again after the save.
            if(fileName.equals(this.pendingFileName)) {
               this.pendingFileName = "";
            }

         }
      }
   }

   /**
    * Sends the whole delegate to AudioCacheSaver as an extra. The cast needs the delegate to be an
    * AudioCacheMap; the constructor, onCreate and the loader receiver only ever assign that type.
    * A save of a name already being saved is skipped.
    */
   private void saveCache(String fileName) {
      if(fileName != null && fileName.length() > 0 && this.cache != null) {
         if(!fileName.equals(this.savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
            this.saving = true;
            this.savingFileName = fileName;
            this.startService(intent);
         }
      }
   }

   /**
    * Only an item in the DOWNLOADING state gets a CANCEL sent to FileDownloader; QUEUED and all
    * other states send nothing. The status becomes CANCELLED later, when the downloader's
    * CANCELLED broadcast reaches FileDownloaderReceiver.
    */
   public final void cancelDownload(String address) {
      if(this.cache != null) {
         if(address != null) {
            if(address.length() > 0) {
               CacheState status = this.cache.getStatus(address);
               if(status != CacheState.QUEUED) {
                  if(status == CacheState.DOWNLOADING) {
                     Intent intent = new Intent("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                     intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", address);
                     this.startService(intent);
                  }

               }
            }
         }
      }
   }

   /**
    * Returns true when a download was queued or the file is already cached. It returns false when
    * cache is null, when the address is null or empty, or when a download is needed but
    * NetworkUtils reports no network; in that last case the status is left unchanged.
    */
   public final boolean requestDownload(String address, boolean overwrite, boolean autoplay) {
      if(this.cache != null) {
         if(address != null) {
            if(address.length() > 0) {
               // A download is needed when overwrite is set, when the item is not available, or
               // when its recorded file is gone. For example, an available item whose file was
               // deleted from disk is downloaded again.
               if(overwrite || !this.cache.isAvailable(address) || !(new File(this.cache.getPath(address))).exists()) {
                  if(!NetworkUtils.isAvailable()) {
                     return false;
                  }

                  // The item is marked QUEUED before FileDownloader starts, so cancelDownload
                  // sends nothing until the downloader reports DOWNLOADING.
                  this.cache.setStatus(address, CacheState.QUEUED);
                  (new File(this.cache.getCacheFolder())).mkdirs();
                  // A fresh path is generated and stored for every download, and the downloader
                  // writes to that stored path.
                  String path = this.cache.generatePath(address);
                  this.cache.setPath(address, path);
                  Intent intent = new Intent(this, FileDownloader.class);
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", address);
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", this.cache.getPath(address));
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ACCEPT_HEADER", "audio/*");
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", autoplay);
                  // The overwrite argument only decides whether a download starts; the downloader
                  // always receives OVERWRITE false.
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.OVERWRITE", false);
                  ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                  unacceptableMimeTypes.add("text/html");
                  intent.putStringArrayListExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                  this.startService(intent);
                  return true;
               } else {
                  // The file is already on disk, so the item is set to READY and listeners get
                  // ALREADY_IN_CACHE with its path and the autoplay flag, in place of the
                  // DOWNLOADED event.
                  this.cache.setStatus(address, CacheState.READY);
                  Intent intent = new Intent();
                  intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.ALREADY_IN_CACHE");
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", address);
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", this.cache.getPath(address));
                  intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", autoplay);
                  this.sendBroadcast(intent);
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Returns false for a null cache, a null or empty address, no network or an item that is not
    * available. For an available item it returns true, even when its path is empty and nothing is
    * done.
    */
   public final boolean deleteItem(final String address) {
      if(this.cache != null) {
         if(address != null) {
            if(address.length() > 0) {
               if(!NetworkUtils.isAvailable()) {
                  return false;
               }

               if(this.cache.isAvailable(address)) {
                  final String path = this.cache.getPath(address);
                  if(path != null && path.length() > 0) {
                     // When the file is already missing, the entry is reset at once; otherwise
                     // DeleteFileCallback receives the service, the address and the path while
                     // BackgroundTask runs with the path.
                     if((new File(path)).exists()) {
                        // the file is removed in the background, then the entry is reset
                        BackgroundTask task = new BackgroundTask(new DeleteFileCallback(this, address, path));
                        task.execute(new String[]{path});
                     } else {
                        this.cache.setDownloaded(address, false);
                        this.cache.setStatus(address, CacheState.READY);
                     }
                  }

                  return true;
               }

               return false;
            }
         }
      }

      return false;
   }

   /**
    * Every broadcast helper below sends an intent with CATEGORY_DEFAULT and a single action, so
    * listeners must match both. This one sends an empty FILE extra.
    */
   final void broadcastError() {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILE", "");
      this.sendBroadcast(intent);
   }

   final void broadcastErrorFile(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILE", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastCancelled(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.CANCELLED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloading(String address, String path) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", address);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", path);
      this.sendBroadcast(intent);
   }

   final void broadcastDownloaded(String address, String path, boolean autoplay) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", address);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", path);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", autoplay);
      this.sendBroadcast(intent);
   }

   final void broadcastLoaded(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   final void broadcastSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
      this.sendBroadcast(intent);
   }

   /**
    * The status is sent as the enum constant's name, so receivers must turn it back with
    * CacheState.valueOf.
    */
   final void broadcastStatus(String address, CacheState status) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.STATUS", status.name());
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILE", address);
      this.sendBroadcast(intent);
   }

   final void broadcastErrorMessage(String address, String message) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE", message);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILE", address);
      this.sendBroadcast(intent);
   }

   final void broadcastDeleted(String uri, String path) {
      Intent intent = new Intent();
      intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCache.broadcast.DELETED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", uri);
      intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", path);
      this.sendBroadcast(intent);
   }

   /**
    * Reads service.cache directly rather than through the null-checked forwarding methods.
    */
   public static class FileDownloaderReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public FileDownloaderReceiver(final AudioCacheService service) {
         super();
         this.service = service;
      }

      /**
       * Events for an address the cache holds no item for, as after a load replaced the cache, are
       * ignored.
       * onDestroy unregisters this receiver before it sets cache to null.
       */
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         // DOWNLOADING is checked on its own, outside the if/else chain for the other three
         // actions; an intent has one action, so at most one branch runs.
         if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
               final String toPath = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH");
               this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
               this.service.broadcastDownloading(fromUri, toPath);
            }
         }
         if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
               final String toPath = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH");
               // The downloaded flag is set before the status changes to DOWNLOADED, and the
               // relayed event carries the autoplay flag from the downloader's intent, which
               // defaults to false.
               this.service.cache.setDownloaded(fromUri, true);
               this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
               this.service.broadcastDownloaded(fromUri, toPath, intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", false));
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
               // A cancelled download only changes the status; no AudioCache broadcast is sent.
               this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
               this.service.cache.setStatus(fromUri, CacheState.ERROR);
               final String errorMessage = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE");
               // A non-empty message is passed to broadcastErrorFile, so it arrives in the FILE
               // extra; without one, broadcastError sends an empty FILE.
               if (errorMessage != null && errorMessage.length() > 0) {
                  this.service.broadcastErrorFile(errorMessage);
               }
               else {
                  this.service.broadcastError();
               }
            }
         }
      }
   }

   /**
    * Handles the outcome of the save that is in flight; a broadcast whose FILENAME is not
    * savingFileName, such as a reply to an earlier save, is ignored.
    */
   public static class AudioCacheSaverReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public AudioCacheSaverReceiver(final AudioCacheService service) {
         super();
         this.service = service;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            // savingFileName is cleared before the pending load starts, and the pending file loads
            // after SAVED, CANCELLED and ERROR alike, so a failed save still lets selectItem's
            // switch go ahead.
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
               this.service.broadcastSaved(fileName);
               this.service.saving = false;
               this.service.savingFileName = "";
               if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                  this.service.loadCache(this.service.pendingFileName);
                  this.service.pendingFileName = "";
               }
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
               this.service.broadcastCancelled(fileName);
               this.service.saving = false;
               this.service.savingFileName = "";
               if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                  this.service.loadCache(this.service.pendingFileName);
                  this.service.pendingFileName = "";
               }
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
               this.service.broadcastError();
               this.service.saving = false;
               this.service.savingFileName = "";
               if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                  this.service.loadCache(this.service.pendingFileName);
                  this.service.pendingFileName = "";
               }
            }
         }
      }
   }

   /**
    * Handles the outcome of the load that is in flight; broadcasts for any other file name are
    * ignored.
    */
   public static class AudioCacheLoaderReceiver extends BroadcastReceiver
   {
      final AudioCacheService service;

      public AudioCacheLoaderReceiver(final AudioCacheService service) {
         super();
         this.service = service;
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
               this.service.cachedFileName = fileName;
               // On LOADED the whole delegate is replaced by the map carried in the broadcast, and
               // cachedFileName is set to the file, so later saves and switches work on the loaded
               // file.
               this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUDIO_CACHE");
               if (fileName.equals(this.service.pendingFileName)) {
                  this.service.pendingFileName = "";
               }
               // The new map gets its own LoadedListener built from this receiver, because the
               // listener attached in onCreate stays on the map it replaced.
               this.service.cache.setCacheListener(new LoadedListener(this));
               this.service.broadcastLoaded(fileName);
               this.service.loading = false;
               this.service.loadingFileName = "";
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
               // A cancelled or failed load leaves cache and cachedFileName unchanged and only
               // clears the loading state.
               this.service.broadcastCancelled(fileName);
               this.service.loading = false;
               this.service.loadingFileName = "";
            }
         }
         else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
               this.service.broadcastError();
               this.service.loading = false;
               this.service.loadingFileName = "";
            }
         }
      }
   }
}
