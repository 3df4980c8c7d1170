/*
 * On connect it stores the cache service, marks it bound, selects this screen's cache data item
 * and starts a cache sync. On disconnect it drops the reference.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * cacheServiceBound mirrors the cache service binding.
 */
final class SecondaryCacheServiceConnection implements ServiceConnection {

    final Audio131259 audio;

    SecondaryCacheServiceConnection(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;

        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.selectItem("Audio131259_cache.dat");
        audio.startCacheSync();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        // Once the reference is null, a later sync pass returns false at its first check.
        audio.audioCacheService = null;
    }
}
