package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    /**
     * Results are acted on only for the file currently loading. A result for any other file, such
     * as a superseded load, is ignored.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.loadingFileName)) {
                this.service.cachedFileName = stringExtra;
                // The loaded map replaces the whole cache and is given a new listener below.
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUDIO_CACHE");
                if (stringExtra.equals(this.service.pendingFileName)) {
                    this.service.pendingFileName = "";
                }
                this.service.cache.setCacheListener(new LoadedListener(this));
                this.service.broadcastLoaded(stringExtra);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra2 != null && stringExtra2.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(stringExtra2);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra3 != null && stringExtra3.equals(this.service.loadingFileName)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
    }
}
