/*
 * Binds Audio131541 to AudioCacheService. On connect it stores the service, selects the cache item
 * and starts the sync. On disconnect it clears the field, so the screen's code sees null.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio131541's connection to AudioCacheService.
 */
final class PrimaryCacheServiceConnection implements ServiceConnection {

    final Audio131541 audio;

    PrimaryCacheServiceConnection(Audio131541 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a local bind, where the service returns a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;

        audio.audioCacheService = (AudioCacheService) binder.getService();
        // Each connect selects the item named Audio131541_cache.dat.
        audio.audioCacheService.selectItem("Audio131541_cache.dat");
        // Called after selectItem, so the sync starts with the cache item already selected.
        audio.startCacheSync();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.audioCacheService = null;
    }
}
