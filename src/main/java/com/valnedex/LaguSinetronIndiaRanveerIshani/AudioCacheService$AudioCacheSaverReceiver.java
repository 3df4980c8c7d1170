package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    /**
     * Only the result for the file currently being saved is used. Whatever the outcome, saved,
     * cancelled or error, the file pending from selectItem is then loaded, so a failed save does
     * not block the switch.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals(this.service.savingFileName)) {
                this.service.broadcastSaved(stringExtra);
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    // Cleared here as well, because loadCache leaves pendingFileName set when that
                    // file is already loading.
                    this.service.pendingFileName = "";
                }
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra2 != null && stringExtra2.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(stringExtra2);
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.loadCache(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
        else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
            if (stringExtra3 != null && stringExtra3.equals(this.service.savingFileName)) {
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
