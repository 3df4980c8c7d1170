package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    /**
     * Events for an address the cache holds no item for, such as one already deleted, are ignored.
     * onDestroy unregisters this receiver before it sets cache to null.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && this.service.cache.hasItem(stringExtra2)) {
                final String stringExtra3 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH");
                this.service.cache.setStatus(stringExtra2, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(stringExtra2, stringExtra3);
            }
        }
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String stringExtra4 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (stringExtra4 != null && stringExtra4.length() > 0 && this.service.cache.hasItem(stringExtra4)) {
                final String stringExtra5 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH");
                this.service.cache.setDownloaded(stringExtra4, true);
                this.service.cache.setStatus(stringExtra4, CacheState.DOWNLOADED);
                // AUTOPLAY from the downloader is passed on, defaulting to false.
                this.service.broadcastDownloaded(stringExtra4, stringExtra5, intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", false));
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // A cancel only changes the status; no broadcast is sent from here.
            final String stringExtra6 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (stringExtra6 != null && stringExtra6.length() > 0 && this.service.cache.hasItem(stringExtra6)) {
                this.service.cache.setStatus(stringExtra6, CacheState.CANCELLED);
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra7 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            if (stringExtra7 != null && stringExtra7.length() > 0 && this.service.cache.hasItem(stringExtra7)) {
                this.service.cache.setStatus(stringExtra7, CacheState.ERROR);
                // A non-empty ERROR_MESSAGE goes out in the FILE extra of the error broadcast.
                // Without one, the error is sent with FILE "".
                final String errorMessage = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE");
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
